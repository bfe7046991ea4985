/*
 * Measures and cuts strings by a display width in which chars 32 to 122 (space through z) count 1
 * and every other char counts 2.
 */
package com.drarerex.ralsalio.utility;

public class StringUtil {
    /**
     * Sums the widths, so "ab" followed by a char outside that range gives 1+1+2 = 4. Note that {,
     * |, } and ~ count 2, and text must not be null.
     */
    public static int measureWidth(String text) {
        int tl = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 32 && c <= 122) {
                tl += 1;
            } else {
                tl += 2;
            }
        }
        return tl;
    }

    /**
     * letterCount counts the 2-wide chars, so tLength - letterCount is the number of chars read so
     * far. Landing exactly on width keeps all of them, while a wide char that overshoots by one is
     * dropped: for "ab" plus a wide char, width 4 keeps three chars and width 3 keeps "ab".
     * Cutting text ends the loop, because the loop bound rereads text.length(). Text that never
     * reaches width comes back whole.
     */
    public static String truncateToWidth(String text, int width) {
        int tLength = 0;
        int letterCount = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 32 && c <= 122) {
                tLength += 1;
            } else {
                tLength += 2;
                letterCount++;
            }
            if (tLength == width) {
                text = text.substring(0, tLength - letterCount);
            } else if (tLength == width + 1) {
                text = text.substring(0, tLength - letterCount - 1);
            }
        }
        return text;
    }
}
