/*
 * Computes the MD5 digest of a file as lowercase hex and compares it with an expected string.
 * verifyMd5 calls getFileMd5, which streams the file through MessageDigest in 8 KB chunks and
 * formats the digest with toHexString.
 */
package com.brivanex.update.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class SignUtils {

    /**
     * 字节数组转十六进制字符串
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // Each byte becomes two hex characters, high nibble first. Masking before the shift
            // keeps a negative byte such as 0xAB from sign-extending, so it yields a and then b.
            sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * 校验文件的md5值
     */
    public static boolean verifyMd5(File file, String md5) {
        // An empty expected value is treated as a caller error and throws. A null or missing file
        // simply fails the check.
        if (TextUtils.isEmpty(md5)) {
            throw new RuntimeException("md5 cannot be empty");
        }
        if (file == null || !file.exists()) {
            return false;
        }
        String f = getFileMd5(file);
        // The comparison is case-sensitive, so the expected value must be lowercase hex to match.
        if (f != null && f.equals(md5)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getFileMd5(File file) {
        FileInputStream in = null;
        String result = null;
        try {
            in = new FileInputStream(file);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            result = toHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
