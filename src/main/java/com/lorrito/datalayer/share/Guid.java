/*
 * A 16-byte identifier held as the text form "8-4-4-4-12" of hex digits. The byte constructor
 * writes each byte as two lowercase hex digits. It reverses the order of the first four bytes and
 * of each of the next two pairs, and keeps the last eight in order. toByteArray(String) undoes
 * that reordering, so bytes → Guid → toByteArray gives back the same 16 bytes. Equality compares
 * the text form only.
 */
package com.lorrito.datalayer.share;

public class Guid {

    /**
     * Expects exactly 16 bytes, because getString fills a 16-slot array indexed by byte position.
     */
    public Guid(byte[] bytes) {
        this.value = getString(bytes);
    }

    public Guid(String value) {
        this.value = value;
    }

    String value = null;


    public static Guid newBlank() {
        return new Guid(new byte[16]);
    }

    /**
     * Compares text forms, so a Guid is also equal to any object whose toString gives the same
     * string, such as a String holding the same text.
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        return toString().equals(o.toString());
    }

    String getString(byte[] bytes) {
        String[] se = new String[16];
        for (int i = 0; i < bytes.length; i++) {
            int temp = bytes[i];
            // Java bytes are signed, so adding 256 maps -1..-128 to 255..128 before hex
            // formatting; for example, byte -1 becomes "ff".
            if (temp < 0) {
                temp += 256;
            }
            se[i] = Integer.toHexString(temp);
            if (se[i].length() < 2) se[i] = "0" + se[i];
        }

        // For example, input bytes 00 01 02 … 0f come out as 03 02 01 00, 05 04, 07 06, and then
        // 08 through 0f unchanged, which gives the text "03020100-0504-0706-0809-0a0b0c0d0e0f".
        se = new String[]{
                se[3], se[2], se[1], se[0],

                se[5], se[4],

                se[7], se[6],

                se[8], se[9],

                se[10], se[11],
                se[12], se[13],
                se[14], se[15]
        };

        return link(se, 0, 4)
                + "-" + link(se, 4, 2)
                + "-" + link(se, 6, 2)
                + "-" + link(se, 8, 2)
                + "-" + link(se, 10, 6);
    }

    String link(String[] se, int start, int length) {
        String ret = "";
        for (int i = start; i < (start + length); i++) {
            ret += se[i];
        }
        return ret;
    }

    public byte[] toByteArray() {
        return toByteArray(value);
    }

    public String toString() {
        return value;
    }

    byte[] toByteArray(String guid) {
        // Requires 32 hex digits once the hyphens are removed; pairs are parsed left to right into
        // ret[0..15].
        String rep = guid.replaceAll("-", "");

        byte[] ret = new byte[16];
        for (int i = 0; i < rep.length(); i += 2) {
            int temp = Integer.parseInt(String.valueOf(rep.charAt(i)) + String.valueOf(rep.charAt(i + 1)), 16);
            // Maps 129..255 back to negative values; for 128 the (byte) cast alone gives -128, so
            // either path gives the same byte.
            if (temp > 128) temp -= 256;
            ret[i / 2] = (byte) temp;
        }

        // Applies the same swaps as getString, and each swap undoes itself. For example,
        // "03020100-…" turns back into bytes 00 01 02 03 at the front.
        return new byte[]{
                ret[3],
                ret[2],
                ret[1],
                ret[0],

                ret[5],
                ret[4],

                ret[7],
                ret[6],

                ret[8],
                ret[9],

                ret[10],
                ret[11],
                ret[12],
                ret[13],
                ret[14],
                ret[15]
        };
    }
}
