/*
 * Compares doubles with a tolerance chosen by a byte code: 0 makes any pair equal, 1, 2 and 3 use
 * the coarse, fine and finest epsilons, and 127 requires an exact match.
 */
package com.drarerex.ralsalio.model.geometry;

public class ToleranceUtil {
    public static final double PI = 3.141592653589793D;
    public static final double TWO_PI = 6.283185307179586D;

    static final double EPSILON_FINEST = 9.999999242136274E-13D;
    static final double EPSILON_FINE = 9.99999949475751E-9D;
    public static final double EPSILON_COARSE = 9.999999747378752E-5D;

    public static boolean isExactlyEqual(double s, double d) {
        return isEqualWithin(s, d, (byte) 127);
    }

    public static int compareExactly(double s, double d) {
        return compareWithin(s, d, (byte) 127);
    }

    public static boolean isEqualCoarse(double s, double d) {
        return isEqualWithin(s, d, (byte) 1);
    }

    static boolean isEqualWithin(double s, double d, byte eq) {
        return compareWithin(s, d, eq) == 0;
    }

    public static int compareCoarse(double s, double d) {
        return compareWithin(s, d, (byte) 1);
    }

    /**
     * Returns 0 when the absolute difference is at most the tolerance, and otherwise the sign of s
     * minus d. E.g. compareCoarse(0.50005, 0.5) gives 0 and compareCoarse(0.5, 0.6) gives -1.
     * Other codes use Math.pow(-1, eq) as the tolerance, which is 1.0 for even eq and -1.0 for odd
     * eq.
     */
    static int compareWithin(double s, double d, byte eq) {
        double diff = s - d;
        double absDiff = diff;
        double epsilon = 0.0D;

        if (absDiff < 0.0D) {
            absDiff = -absDiff;
        }
        if (eq == 0) {
            return 0;
        }
        if (eq == 1) {
            epsilon = EPSILON_COARSE;
        } else if (eq == 2) {
            epsilon = EPSILON_FINE;
        } else if (eq == 3) {
            epsilon = EPSILON_FINEST;
        } else if (eq == 127) {
            epsilon = 0.0D;
        } else {
            epsilon = Math.pow(-1.0D, eq);
        }
        if (absDiff <= epsilon) {
            return 0;
        }
        return diff < 0.0D ? -1 : 1;
    }

    public static double differenceCoarse(double s, double d) {
        return differenceWithin(s, d, (byte) 1);
    }

    /**
     * Snaps differences within the tolerance to exactly 0, and otherwise returns s minus d.
     */
    public static double differenceWithin(double s, double d, byte eq) {
        if (isEqualWithin(s, d, eq)) {
            return 0.0D;
        }
        return s - d;
    }
}
