package com.drarerex.ralsalio_phone.utils.payloadWriter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 从 apk 的 APK Signing Block 中删除一个 ID-value 项（如 Walle 写入的渠道 0x71777777），并修正中央目录偏移。
 */
public final class PayloadWriter {
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private PayloadWriter() {
    }

    public static void remove(File apkFile, int id) throws Exception {
        RandomAccessFile raf = new RandomAccessFile(apkFile, "rw");
        try {
            long eocdOffset = findEocd(raf);
            long cdOffset = readUInt32(raf, eocdOffset + 16);
            if (cdOffset < 32) {
                throw new IOException("APK Signing Block not found");
            }
            ByteBuffer footer = read(raf, cdOffset - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI
                    || blockSize < 24 || blockSize > cdOffset - 8) {
                throw new IOException("APK Signing Block not found");
            }
            long blockOffset = cdOffset - blockSize - 8;
            ByteBuffer pairs = read(raf, blockOffset + 8, (int) (blockSize - 24));

            List<ByteBuffer> kept = new ArrayList<>();
            boolean found = false;
            while (pairs.remaining() >= 12) {
                long len = pairs.getLong();
                if (len < 4 || len > pairs.remaining()) {
                    throw new IOException("Bad APK Signing Block entry");
                }
                int pairId = pairs.getInt(pairs.position());
                ByteBuffer pair = pairs.slice();
                pair.order(ByteOrder.LITTLE_ENDIAN);
                pair.limit((int) len);
                pairs.position(pairs.position() + (int) len);
                if (pairId == id) {
                    found = true;
                } else {
                    kept.add(pair);
                }
            }
            if (!found) {
                return;
            }

            long newBlockSize = 24;
            for (ByteBuffer pair : kept) {
                newBlockSize += 8 + pair.remaining();
            }
            ByteBuffer block = ByteBuffer.allocate((int) newBlockSize + 8).order(ByteOrder.LITTLE_ENDIAN);
            block.putLong(newBlockSize);
            for (ByteBuffer pair : kept) {
                block.putLong(pair.remaining());
                block.put(pair);
            }
            block.putLong(newBlockSize);
            block.putLong(APK_SIG_BLOCK_MAGIC_LO);
            block.putLong(APK_SIG_BLOCK_MAGIC_HI);

            // 中央目录和 EOCD 整体前移
            ByteBuffer tail = read(raf, cdOffset, (int) (raf.length() - cdOffset));
            long newCdOffset = blockOffset + block.capacity();
            tail.putInt((int) (eocdOffset - cdOffset) + 16, (int) newCdOffset);

            raf.seek(blockOffset);
            raf.write(block.array());
            raf.write(tail.array());
            raf.setLength(raf.getFilePointer());
        } finally {
            raf.close();
        }
    }

    private static long findEocd(RandomAccessFile raf) throws IOException {
        long fileSize = raf.length();
        if (fileSize < EOCD_MIN_SIZE) {
            throw new IOException("Not a zip file");
        }
        int maxCommentSize = (int) Math.min(0xffff, fileSize - EOCD_MIN_SIZE);
        ByteBuffer buf = read(raf, fileSize - EOCD_MIN_SIZE - maxCommentSize, EOCD_MIN_SIZE + maxCommentSize);
        for (int commentSize = 0; commentSize <= maxCommentSize; commentSize++) {
            int pos = buf.capacity() - EOCD_MIN_SIZE - commentSize;
            if (buf.getInt(pos) == EOCD_SIGNATURE && (buf.getShort(pos + 20) & 0xffff) == commentSize) {
                return fileSize - EOCD_MIN_SIZE - commentSize;
            }
        }
        throw new IOException("ZIP End of Central Directory not found");
    }

    private static long readUInt32(RandomAccessFile raf, long offset) throws IOException {
        return read(raf, offset, 4).getInt(0) & 0xffffffffL;
    }

    private static ByteBuffer read(RandomAccessFile raf, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(offset);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
