package com.lorrito.datalayer.potocol.op;

import com.lorrito.datalayer.ByteArrayConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts the received byte stream into frames. Each frame starts with an int32 (little-endian) that
 * counts the bytes after it. Chunks may hold part of a frame or several frames, so the rest of an
 * incomplete frame is kept for the next chunk.
 */
public class FixedSizeLoader {

    /**
     * Frames carry embedded images, so several MB are normal; a length past this means the stream
     * is corrupt.
     */
    private static final int MAX_FRAME_LENGTH = 64 * 1024 * 1024;

    private byte[] buffer = new byte[0];
    private int size = 0;

    /**
     * Returns the frames completed by this chunk, each with its 4-byte length; an empty array when
     * none is complete. On a negative or oversized length the buffered bytes are dropped.
     */
    public synchronized byte[][] splitFrames(byte[] chunk) {
        append(chunk);
        List<byte[]> frames = new ArrayList<>();
        int pos = 0;
        while (size - pos >= 4) {
            int len = ByteArrayConvert.bytesToInt(buffer, pos);
            if (len < 0 || len > MAX_FRAME_LENGTH) {
                pos = size;
                break;
            }
            if (size - pos - 4 < len) {
                break;
            }
            byte[] frame = new byte[4 + len];
            System.arraycopy(buffer, pos, frame, 0, frame.length);
            frames.add(frame);
            pos += frame.length;
        }
        if (pos > 0) {
            System.arraycopy(buffer, pos, buffer, 0, size - pos);
            size -= pos;
        }
        return frames.toArray(new byte[frames.size()][]);
    }

    private void append(byte[] chunk) {
        if (chunk == null || chunk.length == 0) {
            return;
        }
        if (size + chunk.length > buffer.length) {
            byte[] grown = new byte[Math.max(buffer.length * 2, size + chunk.length)];
            System.arraycopy(buffer, 0, grown, 0, size);
            buffer = grown;
        }
        System.arraycopy(chunk, 0, buffer, size, chunk.length);
        size += chunk.length;
    }
}
