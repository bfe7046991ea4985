/*
 * Reads files into memory and computes MD5 digests, chiefly a JSON array of per-block MD5 hashes.
 * computeBlockMd5s walks the file in fixed-size blocks with random access and hashes each one
 * through md5. Gson then turns the collected hex strings into a JSON array, and md5ListToJson does
 * the same for byte arrays already in memory. Most failures are printed rather than thrown,
 * leaving an empty byte array, a partial or empty hash list, or null.
 */
package com.ralsalio.filebroswer.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    /**
     * Decodes the bytes as UTF-8 through Charset.decode, which replaces malformed input instead of
     * throwing.
     */
    public static char[] bytesToChars(byte[] bytes) {
        Charset cs = Charset.forName("UTF-8");
        ByteBuffer bb = ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        CharBuffer cb = cs.decode(bb);
        return cb.array();
    }


    /**
     * A missing file yields an empty array rather than an error, the same result an empty file
     * gives.
     */
    public static byte[] readFileBytes(File file) {
        if (!file.exists()) {
            return new byte[0];
        }

        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // Copies through a 1 MiB buffer, writing only the len bytes actually read in each
            // round.
            byte b[] = new byte[1024 * 1024];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        // Reached only after an exception, since the try block returns on success.
        return new byte[0];
    }

    /**
     * @param length 块的大小
     */
    public static String computeBlockMd5s(File file, long length) {
        if (!file.exists()) {
            return "";
        }
        // The block count rounds up so a short tail still gets its own block. Example: a 10-byte
        // file with 4-byte blocks gives ceil(2.5) = 3 blocks. An empty file gives 0 blocks and the
        // JSON "[]".
        double count = Math.ceil((double) file.length() / length); // 总块数
        List<String> md5List = new ArrayList<>();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            for (int i = 0; i < count; i++) {

                long startPos = i * length;  // 当前块的起始位置
                long endPos = startPos + length;  // 当前块的结束位置

                byte[] dist;  // 当前块的数据
                // The last block is clipped to the file end, so in the 10-byte example block 2
                // starts at byte 8 and reads 2 bytes.
                if (endPos > file.length()) {
                    endPos = file.length();
                }
                dist = new byte[(int) (endPos - startPos)];
                raf.seek(startPos);
                raf.read(dist);
                String md5 = md5(dist);
                // md5 returns null only when MD5 is unavailable, and such blocks are left out of
                // the list.
                if (!TextUtils.isEmpty(md5)) {
                    md5List.add(md5);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // If an exception stops the loop, the hashes gathered so far are still returned as JSON.
        return new Gson().toJson(md5List);

    }

    public static String md5(byte[] datas) {
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("MD5");
            instance.update(datas);
            byte[] digest = instance.digest();
            // Signum 1 keeps the value positive; padded to 32 hex digits.
            BigInteger bigInteger = new BigInteger(1, digest);

            return String.format("%032x", bigInteger);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Null is returned only when the MD5 algorithm cannot be found.
        return null;
    }

    /**
     * Gives one hash per input array, in order; digest() resets the shared MessageDigest, so each
     * entry covers only its own array.
     */
    public static String md5ListToJson(byte[][] datas) {

        List<String> md5List = new ArrayList<>();
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("MD5");

            for (int i = 0; i < datas.length; i++) {
                instance.update(datas[i]);
                byte[] digest = instance.digest();
                BigInteger bigInteger = new BigInteger(1, digest);
                md5List.add(String.format("%032x", bigInteger));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return new Gson().toJson(md5List);
    }
}
