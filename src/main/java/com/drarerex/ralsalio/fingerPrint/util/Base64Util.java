/*
 * Converts between bytes and Base64 text using the standard 64-character alphabet and pad
 * characters. A static block fills encodeTable, which maps 6-bit value to character, and
 * decodeTable, which maps ASCII code to 6-bit value or -1 outside the alphabet. encode packs each
 * 3 bytes into 4 characters and pads a 1- or 2-byte tail. decode strips whitespace, reverses the
 * packing and returns null on malformed input rather than throwing.
 */
package com.drarerex.ralsalio.fingerPrint.util;

public final class Base64Util {
    /**
     * Fills the end of the last quadruple when the byte count is not a multiple of 3.
     */
    private static char padChar = 61;
    /**
     * Indexed by character code; its 128 entries cover ASCII, and isValidBase64Char checks the
     * range before any lookup.
     */
    private static byte decodeTable[] = new byte['\200'];
    private static char encodeTable[] = new char[64];
    private static final int ALPHABET_SIZE = 64;
    private static final int NIBBLE_BITS = 4;
    private static final int BYTE_BITS = 8;
    private static final int BITS_PER_GROUP = 24;
    private static final int HALF_GROUP_BITS = 16;
    private static final int ASCII_LIMIT = 128;
    private static final int SIGN_BIT_MASK = -128;

    static {
        // -1 marks each character outside the alphabet; the loops below overwrite only the
        // alphabet's entries.
        for(int i = 0; i < ASCII_LIMIT; ++i) {
            decodeTable[i] = -1;
        }

        // Uppercase letters map to 0–25, lowercase to 26–51, digits to 52–61 and the two symbols
        // to 62 and 63, mirroring encodeTable below.
        for(int i = 90; i >= 65; --i) {
            decodeTable[i] = (byte)(i - 65);
        }

        for(int i = 122; i >= 97; --i) {
            decodeTable[i] = (byte)(i - 97 + 26);
        }

        for(int i = 57; i >= 48; --i) {
            decodeTable[i] = (byte)(i - 48 + 52);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;

        int i;
        for(i = 0; i <= 25; ++i) {
            encodeTable[i] = (char)('A' + i);
        }

        i = 0;

        for(int tableIndex = 26; tableIndex <= 51; ++tableIndex) {
            encodeTable[tableIndex] = (char)('a' + i);
            ++i;
        }

        i = 52;

        // i walks table indices 52–61 while digit walks 0–9.
        for(int digit = 0; i <= 61; ++i) {
            encodeTable[i] = (char)('0' + digit);
            ++digit;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }

        char[] base64Data = encoded.toCharArray();
        // Whitespace is removed in place; from here on only the first len characters of base64Data
        // count.
        int len = stripWhitespace(base64Data);
        // Only whole quadruples are accepted; for example, three characters such as "TQ" plus one
        // pad return null.
        if (len % 4 != 0) {
            return null;
        }

        int numberQuadruple = len / 4;
        if (numberQuadruple == 0) {
            return new byte[0];
        }

        // Room for 3 bytes per quadruple; if the last quadruple yields fewer, a shorter copy is
        // returned instead.
        byte decodedData[] = new byte[numberQuadruple * 3];
        int lastData = len - 4;
        int encodedIndex = 0;
        int dataIndex = 0;

        int i;
        // Decodes each quadruple except the last; pads fail isValidBase64Char here, so they are
        // rejected before the final group.
        for(i = 0; i < lastData; i += 4) {
            char base64Char1 = base64Data[i];
            if (!isValidBase64Char(base64Char1)) {
                return null;
            }

            char base64Char2 = base64Data[i + 1];
            if (!isValidBase64Char(base64Char2)) {
                return null;
            }

            char base64Char3 = base64Data[i + 2];
            if (!isValidBase64Char(base64Char3)) {
                return null;
            }

            char base64Char4 = base64Data[i + 3];
            if (!isValidBase64Char(base64Char4)) {
                return null;
            }

            byte b1 = decodeTable[base64Char1];
            byte b2 = decodeTable[base64Char2];
            byte b3 = decodeTable[base64Char3];
            byte b4 = decodeTable[base64Char4];
            // Four 6-bit values make 24 bits: byte one is b1 plus the top 2 bits of b2, byte two
            // the low 4 of b2 plus the top 4 of b3, byte three the low 2 of b3 plus b4; the byte
            // casts drop the extra high bits.
            decodedData[dataIndex++] = (byte)(b1 << 2 | b2 >> 4);
            decodedData[dataIndex++] = (byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            decodedData[dataIndex++] = (byte)(b3 << 6 | b4);
        }

        // the last quadruple starts where the loop stopped
        encodedIndex = i;

        // The last quadruple may end in one or two pads, but its first two characters must be real
        // alphabet characters.
        char base64Char1 = base64Data[encodedIndex++];
        if (!isValidBase64Char(base64Char1)) {
            return null;
        }

        char base64Char2 = base64Data[encodedIndex++];
        if (!isValidBase64Char(base64Char2)) {
            return null;
        }

        char base64Char3 = base64Data[encodedIndex++];
        char base64Char4 = base64Data[encodedIndex++];
        if (!isValidBase64Char(base64Char3) || !isValidBase64Char(base64Char4)) {
            // Two pads encode one byte. Example: "TQ" gives T=19 and Q=16, so (19<<2)|(16>>4) =
            // 76|1 = 77, and Q's low 4 bits are 0 as required.
            if (isPadChar(base64Char3) && isPadChar(base64Char4)) {
                // Leftover bits that are not zero mean the text is not canonical Base64, so it is
                // rejected.
                if ((decodeTable[base64Char2] & 0xf) != 0) {
                    return null;
                }

                byte[] lastData_ = new byte[dataIndex + 1];
                System.arraycopy(decodedData, 0, lastData_, 0, dataIndex);

                byte b1 = decodeTable[base64Char1];
                byte b2 = decodeTable[base64Char2];
                lastData_[dataIndex++] = (byte)(b1 << 2 | b2 >> 4);
                return lastData_;
            }

            // One pad encodes two bytes, and the low 2 bits of the third value must be zero.
            if (isValidBase64Char(base64Char3) && isPadChar(base64Char4)) {
                int b3 = decodeTable[base64Char3];
                if ((b3 & 0x3) != 0) {
                    return null;
                }

                byte[] lastData_ = new byte[dataIndex + 2];
                System.arraycopy(decodedData, 0, lastData_, 0, dataIndex);

                byte b1 = decodeTable[base64Char1];
                byte b2 = decodeTable[base64Char2];
                lastData_[dataIndex++] = (byte)(b1 << 2 | b2 >> 4);
                lastData_[dataIndex++] = (byte)(b3 >> 2 & 0xf | (b2 & 0xf) << 4);
                return lastData_;
            }

            // Any other mix, such as a pad followed by a real character, is rejected.
            return null;
        }

        byte b1 = decodeTable[base64Char1];
        byte b2 = decodeTable[base64Char2];
        byte b3 = decodeTable[base64Char3];
        byte b4 = decodeTable[base64Char4];
        // Without padding, the 3 bytes fill the end of decodedData, which then has exactly the
        // right size.
        decodedData[dataIndex] = (byte)(b1 << 2 | b2 >> 4);
        decodedData[dataIndex + 1] = (byte)((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
        decodedData[dataIndex + 2] = (byte)(b3 << 6 | b4);
        return decodedData;
    }

    public static String encode(byte[] binaryData) {
        if (binaryData == null) {
            return null;
        }

        // Work is done in bits: the remainder mod 24 is 0, 8 or 16 for a tail of 0, 1 or 2 bytes.
        // Example: 5 bytes = 40 bits gives 1 triplet, 16 leftover bits and 2 quartets, so 8
        // characters ending in one pad.
        int lengthDataBits = binaryData.length * BYTE_BITS;
        if (lengthDataBits == 0) {
            return "";
        }

        int fewerThan24bits = lengthDataBits % BITS_PER_GROUP;
        int numberTriplets = lengthDataBits / BITS_PER_GROUP;
        int numberQuartet =  fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
        char encodedData[] = new char[numberQuartet * 4];

        int encodedIndex = 0;
        int dataIndex = 0;

        for(int i = 0; i < numberTriplets; ++i) {
            byte byte0 = binaryData[dataIndex++];
            byte byte1 = binaryData[dataIndex++];
            byte byte2 = binaryData[dataIndex++];
            byte lowNibble = (byte)(byte1 & 0xf);
            byte lowBits = (byte)(byte0 & 0x3);
            // >> on a negative byte copies the sign bit into the high bits, and the XOR clears
            // those copies so the index stays in 0–63. Example: byte0 = -1 gives -1 >> 2 = -1, and
            // XOR 0xc0 cast to byte leaves 63.
            byte b1 = (byte0 & SIGN_BIT_MASK) != 0 ? (byte)(byte0 >> 2 ^ 0xc0) : (byte)(byte0 >> 2);
            byte b2 = (byte1 & SIGN_BIT_MASK) != 0 ? (byte)(byte1 >> 4 ^ 0xf0) : (byte)(byte1 >> 4);
            byte b3 = (byte2 & SIGN_BIT_MASK) != 0 ? (byte)(byte2 >> 6 ^ 0xfc) : (byte)(byte2 >> 6);
            encodedData[encodedIndex++] = encodeTable[b1];
            // The low 2 bits of byte0 become the top of the second value and the low 4 of byte1
            // the top of the third; byte2 & 0x3f is the fourth.
            encodedData[encodedIndex++] = encodeTable[b2 | lowBits << 4];
            encodedData[encodedIndex++] = encodeTable[b3 | lowNibble << 2];
            encodedData[encodedIndex++] = encodeTable[byte2 & 0x3f];
        }

        // One leftover byte gives two characters (its top 6 bits, then its low 2 bits shifted up)
        // and two pads. Example: 77 gives indices 19 and 16, "TQ", then two pads.
        if (fewerThan24bits == BYTE_BITS) {
            byte b = binaryData[dataIndex];
            byte lowBits = (byte)(b & 0x3);
            byte b2 = (b & SIGN_BIT_MASK) != 0 ? (byte)(b >> 2 ^ 0xc0) : (byte)(b >> 2);
            encodedData[encodedIndex++] = encodeTable[b2];
            encodedData[encodedIndex++] = encodeTable[lowBits << 4];
            encodedData[encodedIndex++] = padChar;
            encodedData[encodedIndex++] = padChar;
        } else if (fewerThan24bits == HALF_GROUP_BITS) {
            byte b0 = binaryData[dataIndex];
            byte b1 = binaryData[dataIndex + 1];
            byte lowNibble = (byte)((b1 & 0xf) << 2);
            byte lowBits = (byte)(b0 & 0x3);
            byte b2 = (b0 & SIGN_BIT_MASK) != 0 ? (byte)(b0 >> 2 ^ 0xc0) : (byte)(b0 >> 2);
            byte b3 = (b1 & SIGN_BIT_MASK) != 0 ? (byte)(b1 >> 4 ^ 0xf0) : (byte)(b1 >> 4);
            encodedData[encodedIndex++] = encodeTable[b2];
            encodedData[encodedIndex++] = encodeTable[b3 | lowBits << 4];
            encodedData[encodedIndex++] = encodeTable[lowNibble];
            encodedData[encodedIndex++] = padChar;
        }

        return new String(encodedData);
    }

    private static boolean isValidBase64Char(char encodedChar) {
        // The range check comes first, so a character code of 128 or more never indexes past
        // decodeTable.
        return encodedChar < ASCII_LIMIT && decodeTable[encodedChar] != -1;
    }

    private static boolean isPadChar(char encodedChar) {
        return encodedChar == padChar;
    }

    private static int stripWhitespace(char toStrip[]) {
        if (toStrip == null) {
            return 0;
        }

        int i;
        int resizedSize = 0;
        int len = toStrip.length;

        for(i = 0; i < len; ++i) {
            if (!isWhitespace(toStrip[i])) {
                // Compacts the array in place; characters past the returned count are leftovers
                // and must be ignored.
                toStrip[resizedSize++] = toStrip[i];
            }
        }

        return resizedSize;
    }

    private static boolean isWhitespace(char encodedChar) {
        return encodedChar == 0x20 || encodedChar == 0xD || encodedChar == 0xA || encodedChar == 0x9;
    }
}
