/*
 * Cuts a byte array into consecutive chunks of the given size, in order. Only the last chunk may
 * be shorter.
 */
package com.drarerex.ralsalio_phone.utils;

import java.util.Arrays;

public class ByteSplitUtil {

    /**
     * 将byte数组按数组大小均分
     *
     * @param bytes
     * @param size  数组大小
     * @return 分隔后的byte二维数组
     */
    public static byte[][] splitBytes(byte[] bytes, int size) {
        double splitLength = Double.parseDouble(size + "");
        // The chunk count rounds up: 10 bytes with size 4 gives ceil(2.5) = 3 chunks, copied as
        // [0,4), [4,8) and [8,10).
        int arrayLength = (int) Math.ceil(bytes.length / splitLength);
        byte[][] result = new byte[arrayLength][];
        int from, to;
        for (int i = 0; i < arrayLength; i++) {
            from = (int) (i * splitLength);
            to = (int) (from + splitLength);
            if (to > bytes.length) {
                to = bytes.length;
            }
            result[i] = Arrays.copyOfRange(bytes, from, to);
        }
        return result;
    }
}
