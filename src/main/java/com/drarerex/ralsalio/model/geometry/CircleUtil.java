/*
 * Finds the external common tangents of two circles (each line has both circles on the same side):
 * a major circle of radius R at the origin and a minor one of radius r at (xOffset, yOffset).
 * computeTangents picks a case from the offsets and R - r. It stores each line as a slope and
 * intercept (y = param * x + yCoord), or writes points directly for vertical lines. Then
 * computeTangentPoint and computeSecondTangentPoint drop perpendiculars from the two centers onto
 * each line to get the touching points. Results go into a caller-supplied Tangent.
 */
package com.drarerex.ralsalio.model.geometry;

public class CircleUtil {
    /**
     * Reusable result holder written by computeTangents. Read the points only when isValid() is
     * true; on a failed computation the points keep whatever they held before.
     */
    public static class Tangent {

        /**
         * For each line, param is the slope, paramSq its square and yCoord its y-intercept.
         * xIntercept is the intercept of the parallel line through the minor center, which
         * chooseTangentX shifts onto the tangent.
         */
        private float param1, paramSq1, yCoord1, xIntercept1;
        private float xIntercept2;
        private float param2, paramSq2, yCoord2;

        /**
         * Points 1 and 2 lie on the major circle and points 3 and 4 on the minor circle; 1 and 3
         * share the first line, 2 and 4 the second. The objects are final and overwritten in
         * place; every valid case writes all four.
         */
        public final GPoint tangentPoint1 = new GPoint();
        public final GPoint tangentPoint2 = new GPoint();
        public final GPoint tangentPoint3 = new GPoint();
        public final GPoint tangentPoint4 = new GPoint();

        /**
         * When set, the final pass derives that line's points from slope and intercept; they stay
         * false for a slot whose points were written directly, so those points are not
         * overwritten.
         */
        private boolean hasFirst = false;
        private boolean hasSecond = false;
        private boolean valid = false;

        public boolean isValid(){
            return valid;
        }
    }

    /**
     * Compute the tangent lines shared by the major circle centered at the
     * origin and the minor circle centered at (xOffset, yOffset).
     * The tangent points are written into the given tangent; isValid()
     * tells whether a solution was found.
     */
    public static void computeTangents(float xOffset, float yOffset, float majorRadius,
                                       float minorRadius, Tangent tangent)
    {
        float quadTerm, linTerm, constTerm;
        float rMajorSquared;
        float hSquared, kSquared, xOffsetSquared, yOffsetSquared;
        float denom;
        float temp;

        // With R < r the circles are treated as having no solution, so the caller must pass the
        // larger circle as major.
        if (majorRadius < minorRadius) {
            tangent.hasFirst = false;
            tangent.hasSecond = false;
            tangent.valid = false;
            return;
        }

        rMajorSquared = majorRadius * majorRadius;;

        // temp = R - r drives the case choice below; hSquared is its square.
        temp = majorRadius - minorRadius;
        hSquared = temp * temp;
        kSquared = yOffset * yOffset;

        xOffsetSquared = xOffset * xOffset;
        yOffsetSquared = yOffset * yOffset;

        // ySign is 0 when yOffset is 0, and xSign stays -1 when xOffset is 0.
        int ySign = 0;
        int xSign = -1;
        if (yOffset != 0) {
            if (yOffset > 0) {
                ySign = 1;
            } else {
                ySign = -1;
            }
        }
        if (xOffset != 0) {
            if (xOffset > 0) {
                xSign = 1;
            } else {
                xSign = -1;
            }
        }

        // Centers on the y axis: the lines are either vertical or symmetric about that axis.
        if (xOffset == 0) {
            if (temp ==  0) {
                if (yOffset == 0) {//同心
                    tangent.hasFirst = false;
                    tangent.hasSecond = false;
                    tangent.valid = false;
                } else {
                    //得到两个垂直分布的切线，间隔为两倍的major radius
                    tangent.tangentPoint1.setX(ySign * majorRadius);
                    tangent.tangentPoint1.setY(0);
                    tangent.tangentPoint3.setX(ySign * minorRadius);
                    tangent.tangentPoint3.setY(yOffset);
                    tangent.tangentPoint2.setX(-ySign * majorRadius);
                    tangent.tangentPoint2.setY(0);
                    tangent.tangentPoint4.setX(-ySign * minorRadius);
                    tangent.tangentPoint4.setY(yOffset);

                    tangent.hasFirst = false;
                    tangent.hasSecond = false;
                    tangent.valid = true;
                }
            } else {
                tangent.xIntercept1 = yOffset;
                tangent.xIntercept2 = yOffset;
                // Both lines pass through (0, yOffset * R / (R - r)), which gives slope² =
                // yOffset² / (R - r)² - 1. This is negative when |yOffset| < R - r. Example: R =
                // 3, r = 1, yOffset = 4 gives slope² = 16 / 4 - 1 = 3, slopes ±√3.
                double slopeSquared = (kSquared / hSquared) - 1;
                if (slopeSquared < 0) {
                    tangent.hasFirst = false;
                    tangent.hasSecond = false;
                    tangent.valid = false;
                } else {
                    tangent.param1 = (float)   -Math.sqrt(slopeSquared);
                    tangent.paramSq1 = tangent.param1 * tangent.param1;
                    tangent.param2 = (float)    Math.sqrt(slopeSquared);
                    tangent.paramSq2 = tangent.param2 * tangent.param2;
                    // R * sqrt(m² + 1) puts the line at distance R from the origin, and ySign puts
                    // it on the minor circle's side. In the example above that is 3 * 2 * 1 = 6,
                    // the same shared intercept as yOffset * R / (R - r).
                    tangent.yCoord1 = (float) Math.sqrt(tangent.paramSq2 + 1) * majorRadius * ySign;
                    tangent.yCoord2 = (tangent.yCoord1);
                    tangent.hasFirst = true;
                    tangent.hasSecond = true;
                    tangent.valid = true;
                }
            }
        } else {
            if (temp ==  0) {
                //外公切线，有2组平行切线
                tangent.param1 = (yOffset / xOffset);
                tangent.paramSq1 =  tangent.param1 * tangent.param1;
                tangent.param2 = tangent.param1;
                tangent.paramSq2= tangent.paramSq1;
                tangent.yCoord1 = majorRadius * (float) Math.sqrt(tangent.paramSq1 + 1) * -xSign;
                tangent.yCoord2 = (-tangent.yCoord1);
                tangent.hasFirst = true;
                tangent.hasSecond = true;
                tangent.valid = true;
            } else if (temp == xOffset || temp == -xOffset) {
                //半径差与x方向偏移相等
                if (yOffset == 0) {//没有切线了
                    tangent.hasFirst = false;
                    tangent.hasSecond = false;
                    tangent.valid = false;
                } else {
                    //一条切线竖直，另一条由公式求得
                    linTerm = -1 * (xOffsetSquared - yOffsetSquared);
                    linTerm = linTerm / ((2 * xOffset) * yOffset);
                    quadTerm = linTerm * linTerm;
                    constTerm = (xOffsetSquared + yOffsetSquared);
                    constTerm = constTerm / (2 * yOffset);
                    // temp is reused here as the vertical line's x coordinate; the old R - r value
                    // is no longer needed.
                    temp = xSign * majorRadius;
                    // The offset signs decide which slot takes the vertical line. That slot's flag
                    // stays false so the final pass keeps the directly written points; the other
                    // slot is filled from slope and intercept.
                    if (xOffset * yOffset > 0) {
                        //option 1
                        tangent.tangentPoint1.setX(temp);
                        tangent.tangentPoint1.setY(0);
                        tangent.tangentPoint3.setX(temp);
                        tangent.tangentPoint3.setY(yOffset);
                        tangent.param2 = linTerm;
                        tangent.paramSq2 = quadTerm;
                        tangent.xIntercept2 = constTerm;
                        tangent.yCoord2 = (chooseTangentX((float) Math.sqrt(tangent.paramSq2 + 1),
                                tangent.xIntercept2,
                                minorRadius, rMajorSquared, tangent.paramSq2));
                        tangent.hasFirst = false;
                        tangent.hasSecond = true;
                        tangent.valid = true;
                    } else {
                        //option 2
                        tangent.tangentPoint2.setX(temp);
                        tangent.tangentPoint2.setY(0);
                        tangent.tangentPoint4.setX(temp);
                        tangent.tangentPoint4.setY(yOffset);
                        tangent.param1 = linTerm;
                        tangent.paramSq1 = quadTerm;
                        tangent.xIntercept1 = constTerm;
                        tangent.yCoord1 = (chooseTangentX((float)(Math.sqrt(tangent.paramSq1 + 1)),
                                tangent.xIntercept1,
                                minorRadius, rMajorSquared, tangent.paramSq1));
                        tangent.hasFirst = true;
                        tangent.hasSecond = false;
                        tangent.valid = true;
                    }
                }
            } else {
                //两个切线
                //判别式
                quadTerm = -hSquared + xOffsetSquared + yOffsetSquared;
                if (quadTerm < 0) {//无实数解
                    tangent.valid = false;
                    return;
                }
                // These terms solve a quadratic for the intercept b of a line through the minor
                // center at distance R - r from the origin: b = (h² * y ± h * x * sqrt(D)) / (h² -
                // x²). The denominator is nonzero because equal h and |x| were handled above.
                linTerm = temp * xOffset
                        * (float)(Math.sqrt(quadTerm));//根号开方
                quadTerm = (temp + xOffset) * (temp - xOffset);
                //常数项
                constTerm = hSquared * yOffset;
                denom = quadTerm;

                tangent.xIntercept1 = ((linTerm + constTerm)/ denom);
                tangent.xIntercept2 = ((-linTerm + constTerm)/ denom);
                // Because the line passes through (xOffset, yOffset), its slope follows from the
                // intercept as (yOffset - b) / xOffset.
                tangent.param1 = (yOffset - tangent.xIntercept1) / xOffset;
                tangent.paramSq1 = tangent.param1 * tangent.param1;
                // Example: R = 2, r = 1, offset (3, 0) gives intercepts ∓1.0607 and slopes
                // ±0.3536. For the first line, shifting -1.0607 by 1.0607 yields candidates 0 and
                // -2.1213; the second fits the major circle exactly, so yCoord1 = -2.1213.
                tangent.yCoord1 = (chooseTangentX((float)Math.sqrt(tangent.paramSq1 + 1),
                        tangent.xIntercept1,
                        minorRadius, rMajorSquared, tangent.paramSq1));
                tangent.param2 = (yOffset - tangent.xIntercept2) / xOffset;
                tangent.paramSq2 = tangent.param2 * tangent.param2;
                tangent.yCoord2 = (chooseTangentX((float)Math.sqrt(tangent.paramSq2 + 1),
                        tangent.xIntercept2,
                        minorRadius, rMajorSquared, tangent.paramSq2));

                tangent.hasFirst = true;
                tangent.hasSecond = true;
                tangent.valid = true;
            }
        }
        //寻找能切线的点
        if (tangent.hasFirst) {
            GPoint tp1 = computeTangentPoint(tangent.param1, tangent.paramSq1 , tangent.yCoord1);
            GPoint tp3 = computeSecondTangentPoint(xOffset, yOffset, tangent.param1, tangent.paramSq1, tangent.yCoord1);
            tangent.tangentPoint1.setX(tp1.getX());
            tangent.tangentPoint1.setY(tp1.getY());
            tangent.tangentPoint3.setX(tp3.getX());
            tangent.tangentPoint3.setY(tp3.getY());
        }
        if (tangent.hasSecond) {
            GPoint tp2 = computeTangentPoint(tangent.param2, tangent.paramSq2 , tangent.yCoord2);
            GPoint tp4 = computeSecondTangentPoint(xOffset, yOffset, tangent.param2, tangent.paramSq2, tangent.yCoord2);
            tangent.tangentPoint2.setX(tp2.getX());
            tangent.tangentPoint2.setY(tp2.getY());
            tangent.tangentPoint4.setX(tp4.getX());
            tangent.tangentPoint4.setY(tp4.getY());
        }
    }

    /**
     * Compute the coordinates of the point where this
     * tangent line touches the major circle.
     *
     * @return the tangent point
     */
    private static GPoint computeTangentPoint(float param,
                                              float paramSq, float yCoord)
    {
        GPoint tangentPoint = new GPoint();
        // Foot of the perpendicular from the origin onto y = m * x + c: y = c / (m² + 1), then x
        // from the line equation. A horizontal line (m = 0) touches at (0, c). Example: m = -√3, c
        // = 6 gives (2.598, 1.5), which is at distance 3.
        if (param != 0) {
            tangentPoint.setY(yCoord / (paramSq + 1) );
            tangentPoint.setX((tangentPoint.getY() - yCoord) / param );
        } else {
            tangentPoint.setY(yCoord);
            tangentPoint.setX(0);
        }
        return tangentPoint;
    }

    /**
     * Compute the coordinates of the point where this
     * tangent line touches the minor circle.
     *
     * @return the tangent point
     */
    private static GPoint computeSecondTangentPoint(float xOffset,
                                                    float yOffset, float param, float paramSq, float yCoord)
    {
        GPoint tangentPoint = new GPoint();
        // Same construction from the minor center (x0, y0): y = (m * x0 + c + m² * y0) / (m² + 1).
        // A horizontal line touches directly above or below the center, at (xOffset, c).
        if (param != 0) {
            tangentPoint.setY((xOffset * param + yCoord + yOffset * paramSq)
                    / (paramSq + 1));
            tangentPoint.setX((tangentPoint.getY() - yCoord) / param);
        } else {
            tangentPoint.setY(yCoord);
            tangentPoint.setX(xOffset);
        }
        return tangentPoint;
    }

    /**
     * Shifts the intercept by ±r * sqrt(m² + 1), which moves the line a perpendicular distance r.
     * It scores each candidate by R²(m² + 1) - c², which is zero when the line is tangent to the
     * major circle, and returns the one with the smaller squared score; ties go to the minus side.
     * The name is kept as is, though the result is an intercept.
     */
    private static float chooseTangentX(float yProportionality, float yIntercept,
                                         float minorRadius, float rMajorSquared, float paramSquared) {
        float offset = minorRadius * yProportionality;
        float plusIntercept = yIntercept + offset;
        float minusIntercept = yIntercept - offset;
        float base = paramSquared * rMajorSquared;
        float plusFit = base - plusIntercept * plusIntercept + rMajorSquared;
        float minusFit = base - minusIntercept * minusIntercept + rMajorSquared;
        //取与外圆更贴合的截距
        if (plusFit * plusFit < minusFit * minusFit) {
            return plusIntercept;
        }
        return minusIntercept;
    }
}
