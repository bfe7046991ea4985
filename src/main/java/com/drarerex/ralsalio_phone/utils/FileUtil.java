/*
 * Copies a file's bytes to another file through NIO channels. copyFileByPath wraps copyFile for
 * string paths.
 */
package com.drarerex.ralsalio_phone.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * 将输入文件的内容写入到输出文件中
     */
    public static void copyFile(File source, File target) throws Exception {
        // Try-with-resources closes both streams even on failure. An existing target is
        // overwritten, and any I/O error propagates to the caller.
        try (FileInputStream fi = new FileInputStream(source);
             FileOutputStream fo = new FileOutputStream(target)) {
            FileChannel in = fi.getChannel(); //得到对应的文件通道
            FileChannel out = fo.getChannel(); //得到对应的文件通道
            // The 100-byte buffer goes through a fill, write, clear cycle on each pass until read
            // returns -1 at the end of the file.
            ByteBuffer buffer = ByteBuffer.allocate(100);
            while (in.read(buffer) != -1) {
                ((Buffer) buffer).flip();          //准备写入，防止覆盖未读完的文件
                out.write(buffer);
                ((Buffer) buffer).clear();         //准备读取，防止覆盖未写完的文件
            }
        }
    }

    public static void copyFileByPath(String source, String target) throws Exception {
        copyFile(new File(source), new File(target));
    }

}
