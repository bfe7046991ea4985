/*
 * Reads the raw bytes of one thumbnail from a file whose header holds a little-endian 32-bit
 * thumbnail count at offset 44, followed by length-prefixed thumbnail entries. readFirstThumb
 * passes index 1 to readThumbAt. readThumbAt walks the entries with readLeInt and skips every
 * entry before the target. readLeInt reads through readBytes and decodes with decodeLeInt. Any bad
 * index, bad length, short read or I/O error ends in a null result rather than an exception.
 */
package com.lorrito.getsn;

import androidx.annotation.NonNull;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read thumbs of vpd file.
 *
 * 读取VPD文件缩略图的类，一般读取第一张缩略图
 */
public class GetThumbsFromVpdUtil {
    private GetThumbsFromVpdUtil() {
    }

    /**
     * byte数组中取int数值，c兼容格式
     *
     * @param src    byte数组
     * @param offset 从哪位开始检查
     * @return int数值
     */
    private static int decodeLeInt(byte[] src, int offset) {
        // Each byte is masked after shifting because Java bytes are signed and would otherwise
        // sign-extend, so {0x10,0,0,0} decodes to 16 and a top byte of 0xFF yields a negative int.
        int r0 = src[offset] & 0xFF;
        int r1 = (src[offset + 1] << 8) & 0xFF00;
        int r2 = (src[offset + 2] << 16) & 0xFF0000;
        int r3 = (src[offset + 3] << 24) & 0xFF000000;
        return r0 | r1 | r2 | r3;
    }

    /**
     * 从vpd获取第一张缩略图bytes
     *
     * @param vpd vpd file
     * @return 第一张缩略图bytes
     */
    public static byte[] readFirstThumb(@NonNull File vpd) {
        return readThumbAt(vpd, 1);
    }

    /**
     * 从vpd获取指定的缩略图bytes
     *
     * @param vpd         vpd file
     * @param itemAtIndex needed index of thumb
     * @return needed thumb
     */
    public static byte[] readThumbAt(@NonNull File vpd, int itemAtIndex) {
        // Indexes are 1-based, so 0 or a negative index has no matching entry.
        if (itemAtIndex <= 0) {
            return null;
        }
        if (vpd.exists() && !vpd.isDirectory()) {
            try (RandomAccessFile file = new RandomAccessFile(vpd, "r")) {
                //头部偏移44处为缩略图数量
                file.seek(44);
                //缩略图数量
                int thumbCount = readLeInt(file);
                //跳过4字节
                file.seek(file.getFilePointer() + 4);
                if (thumbCount == 0) {
                    return null;//无缩略图
                }
                if (thumbCount < itemAtIndex) {
                    return null;
                }
                for (int i = 0; i < thumbCount; i++) {
                    int thumbLength = readLeInt(file);
                    // A length with the high bit set decodes as negative, and a length larger than
                    // the bytes left would allocate or read past the end, so both end the search
                    // with null.
                    if (thumbLength < 0 || thumbLength > file.length() - file.getFilePointer()) {
                        return null;
                    }
                    // The loop counter is 0-based while itemAtIndex is 1-based, hence the i + 1.
                    if (itemAtIndex == i + 1) {
                        //目标
                        return readBytes(file, thumbLength);
                    } else {
                        //跳过该缩略图及下一项的4字节元素长度
                        file.seek(file.getFilePointer() + thumbLength + 4);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Advances the file pointer by length.
     */
    private static byte[] readBytes(RandomAccessFile file, int length) {
        // readFully throws EOFException when fewer than length bytes remain, so a short read
        // returns null here instead of a partly filled array.
        byte[] payload = new byte[length];
        try {
            file.readFully(payload);
            return payload;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static int readLeInt(RandomAccessFile file) throws IOException {
        // The null from a failed read becomes an EOFException, so readThumbAt's IOException catch
        // handles it and returns null.
        byte[] raw = readBytes(file, 4);
        if (raw == null) {
            throw new EOFException();
        }
        return decodeLeInt(raw, 0);
    }
}
