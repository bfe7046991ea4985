/*
 * Turns an interval of a quadratic curve into a list of mark points, each a curve point with its
 * t, for cutting as a polyline. getFoldLine recursively halves the t interval through
 * interpolateAll. At each level, interpolate decides whether the middle point needs further points
 * on its left, its right or both, judging angle cosines there and at neighbouring points against
 * the limit, and stopping once points are closer than the minimum distance. getEndPoints just
 * returns the interval's two ends, and every curve point is built by the injected
 * QuadBezierCutter.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

// 贝塞尔曲线拆分成折线计算方法

public class QuadBezierFoldLineCalculator<P extends GPoint> {

    /**
     * 插值时的角度限制
     */
    double angleLimit = 2.827433388230814;

    /**
     * 用平方距离控制精度
     */
    float minDistanceSquare = 4f;

    QuadBezierCutter<P> bezierCutter = null;

    public QuadBezierFoldLineCalculator(QuadBezierCutter<P> bezierCutter) {
        this.bezierCutter = bezierCutter;
    }

    /**
     * tessAngQulity is the angle limit in radians, which getFoldLine turns into a cosine.
     * tessDotMinK is a distance and is stored squared, e.g. 3 becomes 9.
     */
    public QuadBezierFoldLineCalculator(QuadBezierCutter<P> bezierCutter,
                                        double tessAngQulity,
                                        float tessDotMinK) {
        this.bezierCutter = bezierCutter;
        this.angleLimit = tessAngQulity;
        this.minDistanceSquare = tessDotMinK * tessDotMinK;
    }

    /**
     * Fold line over the full interval t from 0 to 1, starting at aPoint and cPoint as given
     * rather than through the cutter. r is the angle limit in radians, disLimit is squared for the
     * minimum distance, and upPoint and nextPoint are the neighbours used for the end-angle
     * checks.
     */
    private List<MarkPoint<P>> foldLineByAngle(P aPoint,
                                 P bPoint,
                                 P cPoint,
                                 P upPoint,
                                 P nextPoint,
                                 float r,
                                 float disLimit) {
        double cosValue = Math.cos(r);
        float minDis = disLimit * disLimit;
        MarkPoint<P> markPointA = new MarkPoint<P>(aPoint, 0f);
        MarkPoint<P> markPointB = new MarkPoint<P>(cPoint, 1f);
        return interpolateAll(markPointA, markPointB,
                upPoint, nextPoint, aPoint, bPoint, cPoint, cosValue, minDis);
    }

    /**
     * Same two-step point construction as the calculator's getCurvePoint.
     */
    private P getCurvePoint(P aPoint, P bPoint, P cPoint, float t) {
        GPoint markPoint = GeoUtil.quadBezierPoint(aPoint, bPoint, cPoint, t);
        return bezierCutter.Cut(aPoint, bPoint, cPoint, t, markPoint);
    }

    /**
     * 获取曲线的测试点
     */
    public List<MarkPoint<P>> getFoldLine(float t0, float t1, P aPoint, P bPoint, P cPoint) {
        // Uses the stored limits with no neighbour points, so the top-level interpolate call can
        // only return -1 or 3. The recursion therefore begins by splitting both halves only when
        // the middle cosine is below the limit.
        P p0 = getCurvePoint(aPoint, bPoint, cPoint, t0);
        P p1 = getCurvePoint(aPoint, bPoint, cPoint, t1);
        MarkPoint<P> markPointA = new MarkPoint<P>(p0, t0);
        MarkPoint<P> markPointB = new MarkPoint<P>(p1, t1);
        return interpolateAll(markPointA, markPointB, null, null, aPoint, bPoint, cPoint, Math.cos(this.angleLimit), this.minDistanceSquare);
    }

    /**
     * flag is -1 for no further points, 1 for the left half, 2 for the right half and 3 for both.
     * markPoint is the middle point, and is null only when the ends were already within the
     * minimum distance.
     */
    public class InterpolationResult {
        public int flag;
        public MarkPoint<P> markPoint;
    }

    InterpolationResult interpolate(MarkPoint<P> markPointA,
                         MarkPoint<P> markPointB,
                         P upMarkPoint,
                         P nextMarkPoint,
                         P cornerA,
                         P cornerB,
                         P cornerC,
                         double limitValue,
                         float minDis) {
        InterpolationResult result = new InterpolationResult();
        result.markPoint = null;
        // 最小距离判断
        float dis0 = GeoUtil.squaredDistance(markPointA.getPoint(), markPointB.getPoint());
        // minDis is already squared, so squared distances are compared; ends that are too close
        // stop here with no middle point.
        if (dis0 < minDis) {
            result.flag = -1;
            return result;
        }
        // 根据平均 t 位置计算插值点
        float springBackTValue = (markPointA.getMarkValue() + markPointB.getMarkValue()) / 2f;
        // The middle point is at the average t, e.g. marks at 0.25 and 0.5 give 0.375.
        P pos = getCurvePoint(cornerA, cornerB, cornerC, springBackTValue);
        result.markPoint = new MarkPoint<P>(pos, springBackTValue);
        // 计算左右角度
        float leftCosValue = (float) GeoUtil.angleCosine(markPointA.getPoint(),
                pos,
                markPointB.getPoint());
        // compareCoarse treats values within EPSILON_COARSE as equal, so a cosine equal to the
        // limit goes down the at-or-above branch.
        float leftAngleValue = ToleranceUtil.compareCoarse(leftCosValue, limitValue);
        if (leftAngleValue >= 0) {
            // 当前左右区间角度是锐角，有弹簧
            boolean leftInterFlag = false;
            boolean rightInterFlag = false;
            // 判断是否于左侧线段是锐角
            if (upMarkPoint != null) {
                float leftCosValue2 = (float) GeoUtil.angleCosine(pos,
                        markPointA.getPoint(),
                        upMarkPoint);
                float leftAngleValue2 = ToleranceUtil.compareCoarse(leftCosValue2, limitValue);
                if (leftAngleValue2 < 0) {
                    // 左侧角度是钝角
                    leftInterFlag = true;
                }
            }
            if (nextMarkPoint != null) {
                float rightCosValue2 = (float) GeoUtil.angleCosine(pos,
                        markPointB.getPoint(),
                        nextMarkPoint);
                float rightAngleValue2 = ToleranceUtil.compareCoarse(rightCosValue2, limitValue);
                if (rightAngleValue2 < 0) {
                    // 右侧角度是钝角
                    rightInterFlag = true;
                }
            }
            if (leftInterFlag && rightInterFlag) {
                result.flag = 3;//两边都需要插值
            } else if (leftInterFlag) {
                result.flag = 1;//左侧插值
            } else if (rightInterFlag) {
                result.flag = 2;//右侧插值
            } else {
                result.flag = -1;//无插值
            }
        } else {
            // 弹簧已松开为直线
            result.flag = 3;
        }
        return result;
    }


    /**
     * The result always begins with markPointA and ends with markPointB. With a split, each
     * requested half is checked again with interpolate, passing only the outer neighbour on its
     * side, and halves that still need points are expanded by recursion on their quarter
     * intervals. The nested lists carry their own end points, so a point can appear twice in a
     * row.
     */
    List<MarkPoint<P>> interpolateAll(MarkPoint<P> markPointA,
                         MarkPoint<P> markPointB,
                         P upMarkPoint,
                         P nextMarkPoint,
                         P cornerA,
                         P cornerB,
                         P cornerC,
                         double limitValue,
                         float minDis) {
        List<MarkPoint<P>> resultMarkPointList = new ArrayList<MarkPoint<P>>();
        InterpolationResult interpolationResult = interpolate(markPointA,
                markPointB,
                upMarkPoint,
                nextMarkPoint,
                cornerA,
                cornerB,
                cornerC,
                limitValue, minDis);
        MarkPoint<P> springBackMarkPoint = interpolationResult.markPoint;
        int interFlag = interpolationResult.flag;
        // 平均点计算
        if (interFlag > 0) {
            int interFlag0 = Integer.MIN_VALUE;
            int interFlag1 = Integer.MIN_VALUE;
            MarkPoint<P> springBackMarkPoint0 = null;
            MarkPoint<P> springBackMarkPoint1 = null;
            List<MarkPoint<P>> centerMarkPointList0 = null;
            List<MarkPoint<P>> centerMarkPointList1 = null;
            // markPointA 与平均点需要插值
            if ((interFlag == 3) || (interFlag == 1)) {
                // Left half: A to the middle point, keeping upMarkPoint as the outer neighbour and
                // no inner one.
                InterpolationResult interpolationResult0 =
                        interpolate(markPointA,
                                springBackMarkPoint,
                                upMarkPoint,
                                null,
                                cornerA,
                                cornerB,
                                cornerC,
                                limitValue, minDis);
                springBackMarkPoint0 = interpolationResult0.markPoint;
                interFlag0 = interpolationResult0.flag;

                // 进行平均插值点计算
                if (interFlag0 > 0) {
                    // Quarter intervals run from A to the left quarter point and from there to the
                    // middle; both are recursed with inner neighbours null.
                    centerMarkPointList0 = new ArrayList<MarkPoint<P>>();
                    if ((interFlag0 == 3) || (interFlag0 == 1)) {
                        List<MarkPoint<P>> centerList = interpolateAll(markPointA,
                                springBackMarkPoint0,
                                upMarkPoint,
                                null,
                                cornerA,
                                cornerB,
                                cornerC,
                                limitValue, minDis);
                        centerMarkPointList0.addAll(centerList);
                    }
                    if ((interFlag0 == 3) || (interFlag0 == 2)) {
                        List<MarkPoint<P>> centerList = interpolateAll(springBackMarkPoint0,
                                springBackMarkPoint,
                                null,
                                null,
                                cornerA,
                                cornerB,
                                cornerC,
                                limitValue, minDis);
                        centerMarkPointList0.addAll(centerList);
                    }
                }
            }
            // The right half mirrors the left, with nextMarkPoint as the outer neighbour.
            if ((interFlag == 3) || (interFlag == 2)) {
                InterpolationResult interpolationResult1 =
                        interpolate(springBackMarkPoint,
                                markPointB,
                                null,
                                nextMarkPoint,
                                cornerA,
                                cornerB,
                                cornerC,
                                limitValue, minDis);
                springBackMarkPoint1 = interpolationResult1.markPoint;
                interFlag1 = interpolationResult1.flag;

                // 进行平均插值点计算
                if (interFlag1 > 0) {
                    centerMarkPointList1 = new ArrayList<MarkPoint<P>>();
                    if ((interFlag1 == 3) || (interFlag1 == 1)) {
                        List<MarkPoint<P>> centerList = interpolateAll(springBackMarkPoint,
                                springBackMarkPoint1,
                                null,
                                null,
                                cornerA,
                                cornerB,
                                cornerC,
                                limitValue, minDis);
                        centerMarkPointList1.addAll(centerList);
                    }
                    if ((interFlag1 == 3) || (interFlag1 == 2)) {
                        List<MarkPoint<P>> centerList = interpolateAll(springBackMarkPoint1,
                                markPointB,
                                null,
                                nextMarkPoint,
                                cornerA,
                                cornerB,
                                cornerC,
                                limitValue, minDis);
                        centerMarkPointList1.addAll(centerList);
                    }
                }
            }
            // 最终结果点
            resultMarkPointList.add(markPointA);
            // When either half was expanded, its list, or else its quarter point, takes the middle
            // point's place; otherwise the middle point alone sits between A and B.
            if ((interFlag0 > 0) || (interFlag1 > 0)) {

                if (centerMarkPointList0 != null) {
                    resultMarkPointList.addAll(centerMarkPointList0);
                } else if (springBackMarkPoint0 != null) {
                    resultMarkPointList.add(springBackMarkPoint0);
                }
                if (centerMarkPointList1 != null) {
                    resultMarkPointList.addAll(centerMarkPointList1);
                } else if (springBackMarkPoint1 != null) {
                    resultMarkPointList.add(springBackMarkPoint1);
                }
            } else if (springBackMarkPoint != null) {
                resultMarkPointList.add(springBackMarkPoint);
            }
            resultMarkPointList.add(markPointB);
        } else {
            // 开弹簧
            resultMarkPointList.add(markPointA);
            // Without a split, only the middle point, when one was made, sits between A and B.
            if (springBackMarkPoint != null) {
                resultMarkPointList.add(springBackMarkPoint);
            }
            resultMarkPointList.add(markPointB);
        }
        return resultMarkPointList;
    }


    /**
     * 计算曲线上起点与终点的测试点
     */
    public List<MarkPoint<P>> getEndPoints(float t0, float t1, P aPoint, P bPoint, P cPoint) {
        // Two mark points at t0 and t1 only, which gives cutFoldLine a single chord.
        P p0 = getCurvePoint(aPoint, bPoint, cPoint, t0);
        P p1 = getCurvePoint(aPoint, bPoint, cPoint, t1);
        List<MarkPoint<P>> resultMarkPointList = new ArrayList<MarkPoint<P>>();
        resultMarkPointList.add(new MarkPoint(p0, t0));
        resultMarkPointList.add(new MarkPoint(p1, t1));
        return resultMarkPointList;
    }
}
