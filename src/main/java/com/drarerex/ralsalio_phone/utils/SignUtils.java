/*
 * Computes MD5 digests of byte arrays or files and renders them as lowercase hex, which
 * verifyFileMd5 compares with an expected string.
 */
package com.drarerex.ralsalio_phone.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

    /**
     * 字节码转字符
     */
    private static String toHexString(byte[] bytes) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray = new char[bytes.length * 2];
        int index = 0;
        for (byte b : bytes) {
            // The int promotion sign-extends, so the mask keeps only the high nibble. Byte -85
            // (0xAB) becomes 0xFFFFFFAB, and >>>4 then &0xf gives 0xA, or 'a'; then b & 0xf gives
            // 0xB, or 'b'.
            resultCharArray[index++] = hexDigits[b >>> 4 & 0xf];
            resultCharArray[index++] = hexDigits[b & 0xf];
        }
        return new String(resultCharArray);
    }


    public static boolean verifyFileMd5(File file, String MD5) {
        if (TextUtils.isEmpty(MD5)) {
            throw new RuntimeException("md5 cannot be empty");
        }
        if (file == null || !file.exists()) {
            return false;
        }

        String md5Value = SignUtils.fileMd5(file);

        // The comparison is case-sensitive, so the expected value must be lowercase hex. If
        // fileMd5 failed and returned null, the result is false.
        return MD5.equals(md5Value);
    }

    /**
     * 生成MD5，
     */
    public static String md5(byte[] bytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes, 0, bytes.length);
            return toHexString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when the MD5 algorithm is unavailable.
        return null;
    }

    public static String fileMd5(File file) {

        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            byte[] buffer = new byte[8 * 1024];
            int len;
            // Reads in 8 KB blocks until read returns -1 at end of file. Any exception makes the
            // method return null, and the stream is closed in finally.
            while ((len = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, len);
            }
            result = toHexString(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
