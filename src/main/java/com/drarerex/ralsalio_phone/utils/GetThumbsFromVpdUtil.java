/*
 * Pulls one embedded image out of a .vpd file. After a 44-byte prefix comes a little-endian image
 * count and 4 skipped bytes, then for each image a 4-byte length followed by that many bytes.
 * getThumb walks the entries, seeking past the earlier ones, and returns the bytes of the
 * requested entry. A bad count, a bad length or a failed read gives null.
 */
package com.drarerex.ralsalio_phone.utils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class GetThumbsFromVpdUtil {

    private GetThumbsFromVpdUtil() {
    }

    // 小端序读取4字节为int
    private static int bytesToInt(byte[] bytes, int offset) {
        // Little-endian: the first byte is the lowest. Example: bytes 10 00 00 00 give 16, and 00
        // 01 00 00 give 256. Masking with 0xFF stops negative bytes from sign-extending.
        return (0xFF & bytes[offset]
                | (0xFF & bytes[offset + 1]) << 8 | (0xFF & bytes[offset + 2]) << 16 | (0xFF & bytes[offset + 3]) << 24
        );
    }

    /**
     * 获取.vpd文件转成的第一张image数据
     *
     * @param vpdFile .vpd文件
     * @return 如果存在，返回缩略图数据，否则返回null
     */
    public static byte[] getThumbBytes(@NonNull File vpdFile) {
        // The index is 1-based, so this asks for the first image.
        return getThumb(vpdFile, 1);
    }

    /**
     * 获取.vpd文件转成的第index张image数据
     *
     * @param vpdFile .vpd文件
     * @return 如果存在，返回缩略图数据，否则返回null
     */
    public static byte[] getThumb(@NonNull File vpdFile, int index) {
        // The index is 1-based; zero or a negative value asks for nothing.
        if (index <= 0) {
            return null;
        }
        // A missing file or a directory returns null without opening anything.
        if (vpdFile.exists() && !vpdFile.isDirectory()) {
            try (RandomAccessFile file = new RandomAccessFile(vpdFile, "r")) {
                // 跳过文件头，直接读图片个数
                file.seek(44);

                // 图片个数(uint32_t)
                int size = readInt(file);
                // 跳过4字节
                file.seek(file.getFilePointer() + 4);

                // size == 0表示没有图片
                if (size == 0) {
                    return null;
                }
                // 如果有效图片的size小于用户想要的index，直接返回null
                if (size < index) {
                    return null;
                }

                // 依次读图片
                for (int i = 0; i < size; i++) {
                    // 1. 读一个图片的Stream size(uint32_t)
                    int srcStreamSize = readInt(file);
                    // size太大。不合法，退出
                    if (srcStreamSize > 1000 * 1024 || srcStreamSize <= 0) {
                        // Each length must be from 1 to 1,024,000 bytes. Anything else ends the
                        // walk with null instead of allocating.
                        return null;
                    }

                    // 2. 如果是第index的图片，读出来
                    if (index == (i + 1)) {
                        // Example: index 3 reads the lengths of entries 1 and 2, seeks past their
                        // bytes, then reads length 3 and returns that many bytes.
                        return readBytes(file, srcStreamSize);
                    } else {
                        // 3. 不是第index图片的，skip
                        file.seek(file.getFilePointer() + srcStreamSize);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 读取指定长度字节
     *
     * @param raf  RandomAccessFile
     * @param size 长度
     * @return 如果正确读取返回读取的内容，否则返回null
     */
    private static byte[] readBytes(RandomAccessFile raf, int size) {
        // Returns null on a short read instead of throwing, so a truncated image entry comes back
        // from getThumb as null.
        byte[] bytes = new byte[size];
        try {
            raf.readFully(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    private static int readInt(RandomAccessFile raf) throws IOException {
        // A truncated 4-byte read makes readBytes return null. The resulting NullPointerException
        // is caught in getThumb, which then returns null.
        return bytesToInt(readBytes(raf, 4), 0);
    }

}
