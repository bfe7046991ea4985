/*
 * Cuts strokes against a polygon, treating strokes of three or more points as chains of quadratic
 * Bezier pieces. splitToParts turns a stroke's points into pieces. cutPart then bisects each piece
 * in t, using bounding circles, until a span is short enough, and cutFoldLine cuts that span's
 * chord or fold line by the polygon edges. The per-piece results are kept as CutState entries,
 * joinCutStates stitches them into first and second segment lists, and createStrokes turns those
 * into new strokes. The line cutter, Bezier cutter, tolerance and fold-line mode are fixed at
 * construction and shared by every call.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象贝塞尔曲线获取方法
 */
public class QuadBezierCalculator<P extends GPoint> {

    /**
     * Squared distance threshold compared with squaredDistance in cutCurve. Both constructors
     * overwrite this default with the square of tessTolError, e.g. 5 becomes 25. With a zero
     * tolerance the square is 0, which the strict less-than test never passes.
     */
    private float tessTolErrorSquare = 25F;

    /**
     * Built from the same bezierCutter, so fold-line points are produced the same way as
     * getCurvePoint's.
     */
    private QuadBezierFoldLineCalculator<P> foldLineCalculator = null;
    private LineSegmentCutter<P> lineSegmentCutter = null;
    private QuadBezierCutter<P> bezierCutter = null;

    /**
     * Chooses cutFoldLine's point source: true uses only the two span end points, so a single
     * chord, and false uses the fold-line calculator's interpolated points.
     */
    boolean simpleFoldLine = true;

    /**
     * Endpoint mode: cutFoldLine cuts each small span along a single chord, and the fold-line
     * calculator keeps its default angle limit and minimum distance.
     */
    public QuadBezierCalculator(LineSegmentCutter<P> cutter, QuadBezierCutter<P> bezierCutter, float tessTolError) {
        this.lineSegmentCutter = cutter;
        this.bezierCutter = bezierCutter;
        this.foldLineCalculator = new QuadBezierFoldLineCalculator<>(bezierCutter);
        this.tessTolErrorSquare = tessTolError * tessTolError;
        this.simpleFoldLine = true;
    }

    /**
     * Fold-line mode: angleLimit and minDistance go to the fold-line calculator as its angle
     * limit and its minimum point distance. Small intervals are then cut along that finer fold
     * line instead of one chord.
     */
    public QuadBezierCalculator(LineSegmentCutter<P> cutter, QuadBezierCutter<P> bezierCutter, float tessTolError,
                                double angleLimit, float minDistance) {
        this.lineSegmentCutter = cutter;
        this.bezierCutter = bezierCutter;
        this.foldLineCalculator = new QuadBezierFoldLineCalculator<>(bezierCutter, angleLimit, minDistance);
        this.tessTolErrorSquare = tessTolError * tessTolError;
        this.simpleFoldLine = false;
    }
    /**
     * Runs the whole bisection cut of one piece over t from 0 to 1 only to gather every circle
     * tested along the way, and drops the cut result itself. The polygon's edges and bounding rect
     * are rebuilt on each call.
     */
    private <G extends GPoint> List<Circle> collectBoundingCircles(P start, P control, P end, List<G> edgePointList) {
        ArrayList<Circle> circleList = new ArrayList<Circle>();
        List<LineSegment<G>> list = PolygonUtil.toEdges(edgePointList);
        Rect boundBox = GeoUtil.boundingRect(edgePointList);
        cutCurve(0f, 1f, start, control, end, boundBox, edgePointList, list, circleList);
        return circleList;
    }

    /**
     * Returns a new list holding each stroke's clone() in the same order, and leaves the input
     * list as it is.
     */
    private <K extends GStroke<P>> List<K> cloneStrokes(List<K> orginalStrokes) {
        List<K> result = new ArrayList<>();
        for (K stroke : orginalStrokes) {
            result.add((K) stroke.clone());
        }
        return result;
    }

    /**
     * 切割指定 t 方位的曲线与多边形
     */
    private <G extends GPoint> CutDetail<P> cutCurve(float t0, float t1,
                                                        P aPoint,
                                                        P bPoint,
                                                        P cPoint,
                                                        Rect edgeRect,
                                                        List<G> polygonList,
                                                        List<LineSegment<G>> segmentList,
                                                        List<Circle> circleList) {
        // 获取指定位置的曲线点
        P p0 = getCurvePoint(aPoint, bPoint, cPoint, t0);
        // p0 and p1 are the span's ends. They become the chord emitted when the span's circle
        // misses the polygon, and their distance decides whether the span is small enough to hand
        // to cutFoldLine.
        P p1 = getCurvePoint(aPoint, bPoint, cPoint, t1);
        // 获取 t 区间内的曲线包裹圆形
        IntersectWithBoundingCircleResult circleResult = intersectWithBoundingCircle(t0, t1,
                aPoint, bPoint, cPoint,
                edgeRect, polygonList, segmentList);
        // A hit from the circle test only marks the span for further work, while a miss ends the
        // recursion here with a plain chord. Every tested circle is appended to circleList,
        // including each half's circle, which the recursive call for that half tests and appends
        // again.
        boolean cutFalg = circleResult.intersects;
        circleList.add(circleResult.circle);
        if (cutFalg) {
            // 曲线两端距离小于精度时直接按折线切割
            if (GeoUtil.squaredDistance(p0, p1) < this.tessTolErrorSquare) {
                return cutFoldLine(t0, t1, aPoint, bPoint, cPoint, polygonList, segmentList);
            }
            // 二分法递归切割曲线
            // 等分区间
            CutDetail<P> resultDetail = new CutDetail<>();
            // The split is at the middle in t, not in arc length: for t0=0.25 and t1=0.5 it falls
            // at 0.375.
            float t = (t0 + t1) / 2f;
            P p = getCurvePoint(aPoint, bPoint, cPoint, t);
            // 左侧位置
            IntersectWithBoundingCircleResult tempResult = null;
            tempResult = intersectWithBoundingCircle(t0, t, aPoint, bPoint, cPoint, edgeRect, polygonList, segmentList);
            boolean tempCutFlag = tempResult.intersects;
            circleList.add(tempResult.circle);
            // 右侧位置
            IntersectWithBoundingCircleResult tempResult1 = intersectWithBoundingCircle(t, t1, aPoint, bPoint, cPoint, edgeRect, polygonList, segmentList);
            boolean tempCutFlag1 = tempResult1.intersects;
            circleList.add(tempResult1.circle);
            // 左右两侧都不需要切割 一条边足够精确
            if (!tempCutFlag && !tempCutFlag1) {
                LineSegment<P> line = new LineSegment<P>(p0, p);
                resultDetail.firstSegments.add(line);
                resultDetail.firstSegments.add(new LineSegment<P>(p, p1));
            } else {
                // 左右其中一边需要切割继续二分
                if (tempCutFlag) {
                    // Recursion on a hitting half. Only a cutFoldLine result deep down ever sets
                    // intersected to true, and each level lifts that flag up here.
                    CutDetail<P> r = cutCurve(t0,
                            t,
                            aPoint,
                            bPoint,
                            cPoint,
                            edgeRect,
                            polygonList,
                            segmentList,
                            circleList);
                    resultDetail.merge(r);
                    if (r.intersected) {
                        resultDetail.intersected = true;
                    }
                } else {
                    // The left half is handled before the right, so the pieces are added in t
                    // order from t0 to t1.
                    LineSegment<P> line = new LineSegment<P>(p0, p);
                    resultDetail.firstSegments.add(line);
                }
                // 右侧边
                if (tempCutFlag1) {
                    CutDetail<P> r = cutCurve(t,
                            t1,
                            aPoint,
                            bPoint,
                            cPoint,
                            edgeRect,
                            polygonList,
                            segmentList,
                            circleList);
                    resultDetail.merge(r);
                    if (r.intersected) {
                        resultDetail.intersected = true;
                    }
                } else {
                    LineSegment<P> line = new LineSegment<P>(p, p1);
                    resultDetail.firstSegments.add(line);
                }
            }
            return resultDetail;
        } else {
            // 当前 t 包裹圆不需要进行切割
            CutDetail<P> resultDetail = new CutDetail<>();
            // Untouched span: one chord in firstSegments, nothing in secondSegments, and
            // intersected false.
            LineSegment<P> line = new LineSegment<P>(p0, p1);
            resultDetail.firstSegments.add(line);
            return resultDetail;
        }
    }

    /**
     * CutResult plus the intersected flag. The flag starts false and turns true only when some
     * chord was changed by the polygon edges; cutStroke reads it to tell touched pieces from
     * untouched ones.
     */
    private class CutDetail<P extends GPoint> extends CutResult<P> {
        public boolean intersected;
    }

    /**
     * Pairs the circle computed for a t interval with the outcome of testing it against the
     * polygon, so callers can both record the circle and branch on the result.
     */
    private class IntersectWithBoundingCircleResult {
        public Circle circle;

        public boolean intersects;
    }

    /**
     * Centers the circle on the curve point at the middle t. The radius is the larger distance to
     * the two interval end points, found by comparing squared distances and taking one square
     * root. E.g. t0=0.25 and t1=0.75 center the circle at t=0.5, and squared distances 9 and 16
     * give radius 4.
     */
    public Circle getBoundingCircle(float t0, float t1, GPoint aPoint, GPoint bPoint, GPoint cPoint) {
        float t = (t0 + t1) / 2f;
        GPoint centerPos = GeoUtil.quadBezierPoint(aPoint, bPoint, cPoint, t);
        GPoint p0 = GeoUtil.quadBezierPoint(aPoint, bPoint, cPoint, t0);
        GPoint p1 = GeoUtil.quadBezierPoint(aPoint, bPoint, cPoint, t1);

        float s0 = GeoUtil.squaredDistance(centerPos, p0);
        float s1 = GeoUtil.squaredDistance(centerPos, p1);
        float radiusS = Math.max(s0, s1);

        float r = (float) Math.sqrt(radiusS);

        return new Circle(centerPos, r);
    }

    /**
     * Same circle for the full parameter range 0 to 1.
     */
    public Circle getWholeBoundingCircle(GPoint aPoint, GPoint bPoint, GPoint cPoint) {
        float t0 = 0f;
        float t1 = 1f;
        return getBoundingCircle(t0, t1, aPoint, bPoint, cPoint);
    }

    /**
     * 分段切割贝塞尔曲线
     */
    public P getCurvePoint(P aPoint, P bPoint, P cPoint, float t) {
        // The position comes from GeoUtil.quadBezierPoint. The injected bezierCutter turns it,
        // together with the three points and t, into the P that is returned, so every curve point
        // this class emits is built by that cutter.
        GPoint markPoint = GeoUtil.quadBezierPoint(aPoint, bPoint, cPoint, t);
        return bezierCutter.Cut(aPoint, bPoint, cPoint, t, markPoint);
    }

    /**
     * 根据穿过点计算符合贝塞尔曲线的 分段位置
     */
    public List<QuadBezierPart<P>> splitToParts(List<P> passOverPointList) {
        // Stays null for two or fewer points; cutStroke and getStrokeBoundingCircles only call
        // this with more than two.
        List<QuadBezierPart<P>> resultList = null;
        if (passOverPointList.size() > 2) {
            resultList = new ArrayList<QuadBezierPart<P>>();
            // q0 p0 q1 p1

            // init q0 p0
            QuadBezierPart<P> quadBezierPart = new QuadBezierPart<P>();
            // Each interior point becomes a control, and each piece ends where the next begins, so
            // an n-point list gives n-2 pieces. E.g. P0..P3 gives (P0, P1, m12) and (m12, P2, P3),
            // with m12 the line cutter's point at the middle of P1-P2.
            P startPoint = passOverPointList.get(0);
            quadBezierPart.setStart(startPoint);
            int p = 1;
            while (p < passOverPointList.size() - 1) {

                // 当前圆点
                P currentCornerPoint = passOverPointList.get(p);
                // 添加到贝塞尔中
                quadBezierPart.setControl(currentCornerPoint);
                // next point
                int np = p + 1;
                P nextCornerPoint = passOverPointList.get(np);
                // 中间点
                GPoint centerPoint = GeoUtil.scale(GeoUtil.add(currentCornerPoint, nextCornerPoint), 0.5f);
                LineSegment<P> cornerSegment = new LineSegment<P>(currentCornerPoint, nextCornerPoint);
                // The joint is the midpoint of two consecutive controls, passed to
                // lineSegmentCutter.cut together with that segment so that it comes back as a P.
                P nextPoint = lineSegmentCutter.cut(cornerSegment, centerPoint);
                // 结束点 如果是最后一个点，直接连线
                if (p == passOverPointList.size() - 2) {
                    // The last piece ends on the final input point rather than on a midpoint, so
                    // the chain starts and ends on the stroke's own end points.
                    nextPoint = passOverPointList.get(np);
                }
                // 结束点为下一个起始点
                quadBezierPart.setEnd(nextPoint);
                resultList.add(quadBezierPart);
                // init new quad part
                quadBezierPart = new QuadBezierPart<P>();
                quadBezierPart.setStart(nextPoint);
                p++;
            }
        }
        return resultList;
    }

    /**
     * Cuts one whole piece, t from 0 to 1, against the polygon, rebuilding the polygon's edges and
     * bounding rect on each call. The tested circles are collected into a list that is then
     * dropped.
     */
    public <G extends GPoint> CutDetail<P> cutPart(P aPoint,
                                                       P bPoint,
                                                       P cPoint,
                                                       List<G> polygonList) {
        ArrayList<Circle> circleList = new ArrayList<>();
        List<LineSegment<G>> lineList = PolygonUtil.toEdges(polygonList);
        return cutCurve(0f, 1f, aPoint, bPoint, cPoint, GeoUtil.boundingRect(polygonList), polygonList, lineList, circleList);
    }

    /**
     * 切割贝塞尔和多边形
     */
    public <G extends GPoint, K extends GStroke<P>> List<K> cutStrokesAndCollect(List<G> polygonList,
                                                              List<K> strokeList,
                                                              List<K> newStrokePolygonList,
                                                              List<K> newEdgeStrokeList,
                                                              List<K> newInnerStrokeList) {
        // For each cut stroke, the caller's three lists receive in parameter order the original
        // stroke, the strokes built from first segments, and those built from second segments. New
        // strokes are not cloned.
        return cutStrokesInternal(polygonList, strokeList, false, newStrokePolygonList, newEdgeStrokeList, newInnerStrokeList);
    }

    public <G extends GPoint, K extends GStroke<P>> List<K> cutStrokes(List<G> polygonList,
                                                              List<K> inputStrokeList,
                                                              boolean cloneNewStroke) {
        // Discards everything but the result list. With cloneNewStroke, clones of the new strokes
        // are returned in place of the strokes cutStroke built.
        return cutStrokesInternal(polygonList, inputStrokeList, cloneNewStroke, new ArrayList<K>(), new ArrayList<K>(), new ArrayList<K>());
    }

    public <G extends GPoint, K extends GStroke<P>> List<K> cutStrokesInternal(List<G> polygonList,
                                                              List<K> inputStrokeList,
                                                              boolean cloneNewStroke,
                                                              List<K> newModifyStrokeList,
                                                              List<K> newEdgeStrokeList,
                                                              List<K> newInnerStrokeList) {
        List<K> resultList = new ArrayList<>();
        List<LineSegment<G>> segmentList = PolygonUtil.toEdges(polygonList);
        List<K> newStrokePolygonList = new ArrayList<>();
        List<K> newEdgeStrokeList1 = new ArrayList<>();
        // Each stroke is either kept as it is or, when cutStroke reports a change, replaced in the
        // result by the strokes from its first segments; strokes from second segments only reach
        // newInnerStrokeList. cutStroke refills both scratch lists on each pass, so they hold only
        // the current stroke's pieces.
        for (K curveStroke : inputStrokeList) {
            boolean cutFlag = cutStroke(polygonList, segmentList, curveStroke, newStrokePolygonList, newEdgeStrokeList1);
            if (cutFlag) {
                if (cloneNewStroke) {
                    // Cloning swaps in fresh lists of clones, so the clones, not the strokes
                    // cutStroke built, go into the output lists below.
                    newStrokePolygonList = cloneStrokes(newStrokePolygonList);
                    newEdgeStrokeList1 = cloneStrokes(newEdgeStrokeList1);
                }
                // 已删除的图形
                newModifyStrokeList.add(curveStroke);
                // 将裁切后的图形添加进来
                newEdgeStrokeList.addAll(newStrokePolygonList);
                newInnerStrokeList.addAll(newEdgeStrokeList1);
                // 更新结果列表
                resultList.addAll(newStrokePolygonList);
            } else {
                resultList.add(curveStroke);
            }
        }
        segmentList.clear();
        return resultList;
    }


    /**
     * 切割贝塞尔和多边形
     */
    private <G extends GPoint, K extends GStroke<P>> boolean cutStroke(List<G> polygonList,
                                                               List<LineSegment<G>> segmentList,
                                                               K curveStroke,
                                                               List<K> newInnerStrokeList,
                                                               List<K> newEdgeStrokeList) {
        // Returns whether the polygon affected the stroke. Both lists are cleared first either
        // way, and only on a change are they filled: newInnerStrokeList from firstSegments and
        // newEdgeStrokeList from secondSegments. A single point counts when isPointInsidePolygon
        // or isPointOnEdges reports it, and then goes to secondSegments as a zero-length segment,
        // leaving firstSegments empty. Two points are cut as a straight segment, more points as
        // Bezier pieces, and an empty point list leaves the flag false.
        boolean interFlag = false;
        CutResult<P> cutResult = new CutResult<P>();
        if (curveStroke.getPoints().size() == 1) {
            P aPoint = curveStroke.getPoints().get(0);
            interFlag = PolygonUtil.isPointInsidePolygon(polygonList, aPoint);
            if (!interFlag) {
                interFlag = PolygonUtil.isPointOnEdges(segmentList, aPoint);
                if (interFlag) {
                    cutResult.secondSegments.add(new LineSegment<P>(aPoint, aPoint));
                }
            } else {
                cutResult.secondSegments.add(new LineSegment<P>(aPoint, aPoint));
            }
        } else if (curveStroke.getPoints().size() == 2) {
            CutResult<P> tempCutResult = null;
            // 两个点按照线处理,寻找交点
            tempCutResult = PolygonUtil.cutByPolygon(curveStroke.getPoints().get(0),
                    curveStroke.getPoints().get(1), polygonList, lineSegmentCutter);
            // The segment counts as cut unless the polygon cut returned exactly this one segment
            // back, in either direction.
            interFlag = !isSameSegment(tempCutResult.firstSegments, curveStroke.getPoints().get(0),
                    curveStroke.getPoints().get(1));
            if (interFlag) {
                cutResult.merge(tempCutResult);
            }
        } else if (curveStroke.getPoints().size() > 2) {
            // 按照贝塞尔处理
            List<CutState> strokefoldlinStateList0 = new ArrayList<>();
            List<CutState> strokefoldlinStateList1 = new ArrayList<>();
            List<QuadBezierPart<P>> quadBezierPartList = splitToParts(curveStroke.getPoints());
            // Each piece gets two states, one for the first-segment join and one for the second. A
            // null segments list marks a piece that joinCutStates rebuilds from its control
            // points.
            for (int p = 0; p < quadBezierPartList.size(); p++) {
                QuadBezierPart<P> quadBezierPart = quadBezierPartList.get(p);
                P q = quadBezierPart.getStart();
                P a = quadBezierPart.getControl();
                P b = quadBezierPart.getEnd();
                CutDetail<P> lResult = cutPart(q, a, b, polygonList);
                // 移除
                CutState fl0 = new CutState();
                fl0.start = q;
                fl0.control = a;
                fl0.end = b;
                if (lResult.intersected) {
                    // First join: a touched piece contributes its first segments, and an untouched
                    // one is rebuilt from its control points.
                    fl0.segments = lResult.firstSegments;
                } else {
                    fl0.segments = null;
                }
                strokefoldlinStateList0.add(fl0);
                CutState fl1 = new CutState();
                fl1.start = q;
                fl1.control = a;
                fl1.end = b;
                // Second join: an untouched piece contributes nothing through its empty list. A
                // touched piece contributes its second segments, unless it has no first segments
                // left, in which case it is rebuilt from its control points.
                if (lResult.intersected) {
                    if (lResult.firstSegments.size() == 0) {
                        fl1.segments = null;
                    } else {
                        fl1.segments = lResult.secondSegments;
                    }
                } else {
                    fl1.segments = new ArrayList<LineSegment<P>>();
                }
                strokefoldlinStateList1.add(fl1);
                if (!interFlag) {
                    interFlag = lResult.intersected;
                }
            }
            // Both joins run only if at least one piece was touched; otherwise the stroke is
            // reported unchanged.
            if (interFlag) {
                List<LineSegment<P>> segmentList1 = joinCutStates(strokefoldlinStateList0);
                cutResult.firstSegments.addAll(segmentList1);
                segmentList1 = joinCutStates(strokefoldlinStateList1);
                cutResult.secondSegments.addAll(segmentList1);
            }
        }
        newInnerStrokeList.clear();
        newEdgeStrokeList.clear();
        if (interFlag) {
            List<K> cutStrokeList = createStrokes(cutResult.firstSegments, curveStroke);
            List<K> cutEdgeList = createStrokes(cutResult.secondSegments, curveStroke);
            newInnerStrokeList.addAll(cutStrokeList);
            newEdgeStrokeList.addAll(cutEdgeList);
        }
        return interFlag;
    }

    /**
     * 通过矩形边界框对贝塞尔曲线到切割
     */
    private <G extends GPoint> IntersectWithBoundingCircleResult intersectWithBoundingCircle(float t0,
                                                                          float t,
                                                                          GPoint aPoint,
                                                                          GPoint bPoint,
                                                                          GPoint cPoint,
                                                                          Rect edgeRect,
                                                                          List<G> polygonList,
                                                                          List<LineSegment<G>> segmentList) {
        // Here edgeRect is the bounding rect, polygonList the polygon points and segmentList its edges. The cheap
        // rectangle test runs first, and the polygon test runs only when the circle touches the
        // box.
        IntersectWithBoundingCircleResult result = new IntersectWithBoundingCircleResult();
        result.circle = getBoundingCircle(t0, t, aPoint, bPoint, cPoint);
        result.intersects = GeoUtil.circleIntersectsRect(result.circle, edgeRect);
        if (result.intersects) {
            result.intersects = PolygonUtil.isPointInsideOrNear(polygonList, segmentList, result.circle.getCenter(), result.circle.getRadius());
        }
        return result;
    }

    /**
     * Cuts the span along consecutive mark points: in endpoint mode there are two, giving one
     * chord, and otherwise the fold-line points, which begin and end at the span's ends. Each
     * chord is cut by the polygon edges and merged in order. intersected becomes true as soon as
     * one chord comes back as anything other than itself.
     */
    private <G extends GPoint> CutDetail<P> cutFoldLine(float t0,
                                                        float t1,
                                                        P aPoint,
                                                        P bPoint,
                                                        P cPoint,
                                                        List<G> polygonList,
                                                        List<LineSegment<G>> lineList) {
        List<MarkPoint<P>> markPointList = null;
        if (simpleFoldLine) {
            markPointList = foldLineCalculator.getEndPoints(t0, t1, aPoint, bPoint, cPoint);
        } else {
            markPointList = foldLineCalculator.getFoldLine(t0, t1, aPoint, bPoint, cPoint);
        }

        CutDetail<P> resultDetail = new CutDetail<>();
        resultDetail.intersected = false;
        for (int j = 0; j < markPointList.size() - 1; j++) {
            P p0 = markPointList.get(j).getPoint();
            P p1 = markPointList.get(j + 1).getPoint();
            CutResult<P> singleCutResult = PolygonUtil.cutByEdges(p0,
                    p1,
                    polygonList,
                    lineList,
                    lineSegmentCutter);
            resultDetail.merge(singleCutResult);
            if (!resultDetail.intersected) {
                resultDetail.intersected = !isSameSegment(singleCutResult.firstSegments,
                        p0,
                        p1);
            }
        }
        return resultDetail;
    }

    /**
     * 计算两个点的直线并且是同一条直线
     */
    private <G extends GPoint> boolean isSameSegment(List<LineSegment<G>> lineList, G p0, G p1) {
        // True only when the list holds exactly one segment whose ends nearly equal p0 and p1, in
        // either order. Empty lists and lists of two or more segments give false.
        if (lineList.size() == 1) {
            if (GeoUtil.nearlyEquals(p0, lineList.get(0).getStart())
                    && GeoUtil.nearlyEquals(p1, lineList.get(0).getEnd())) {
                return true;
            } else if (GeoUtil.nearlyEquals(p0, lineList.get(0).getEnd())
                    && GeoUtil.nearlyEquals(p1, lineList.get(0).getStart())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stitches the per-piece states into one segment list in piece order, and a state with its own
     * segments contributes them. A run of null states is replaced by the polyline through start,
     * the controls and end, which splitToParts took from the stroke's original points. E.g. two
     * null states give start0-c0, c0-c1, c1-end1. At least one state is expected; cutStroke always
     * passes n-2 of them, at least one.
     */
    List<LineSegment<P>> joinCutStates(List<CutState> foldlinStateList) {
        List<LineSegment<P>> lineList = new ArrayList<>();
        if (foldlinStateList.size() == 1) {
            if (foldlinStateList.get(0).segments == null) {
                LineSegment<P> h0 = new LineSegment<P>(foldlinStateList.get(0).start, foldlinStateList.get(0).control);
                LineSegment<P> h1 = new LineSegment<P>(foldlinStateList.get(0).control, foldlinStateList.get(0).end);
                lineList.add(h0);
                lineList.add(h1);
            } else {
                lineList.addAll(foldlinStateList.get(0).segments);
            }
        } else {
            // The first state's own segments are added later, when it is the previous state at
            // j=1.
            if (foldlinStateList.get(0).segments == null) {
                LineSegment<P> h = new LineSegment<P>(foldlinStateList.get(0).start, foldlinStateList.get(0).control);
                lineList.add(h);
            }
            for (int j = 1; j < foldlinStateList.size(); j++) {
                CutState foldlinState = foldlinStateList.get(j);
                CutState previousFoldlinState = foldlinStateList.get(j - 1);
                // Each step adds the previous state's contribution and the link to the current
                // one. The current state's own segments are added only at the last index.
                if (foldlinState.segments == null) {
                    List<LineSegment<P>> l = previousFoldlinState.segments;
                    if (l == null) {
                        // Two untouched pieces in a row are linked control to control rather than
                        // through their shared end point.
                        LineSegment<P> h = new LineSegment<P>(previousFoldlinState.control, foldlinState.control);
                        lineList.add(h);
                    } else {
                        lineList.addAll(l);
                        // After a touched piece, the link starts at that piece's end point, which
                        // is the current piece's start.
                        LineSegment<P> h = new LineSegment<P>(previousFoldlinState.end, foldlinState.control);
                        lineList.add(h);
                    }
                    if (j == foldlinStateList.size() - 1) {
                        LineSegment<P> h1 = new LineSegment<P>(foldlinState.control, foldlinState.end);
                        lineList.add(h1);
                    }
                } else {
                    List<LineSegment<P>> l = previousFoldlinState.segments;
                    if (l == null) {
                        // Before a touched piece, the untouched previous one is closed from its
                        // control to its end point, which is the touched piece's start.
                        LineSegment<P> h = new LineSegment<P>(previousFoldlinState.control, previousFoldlinState.end);
                        lineList.add(h);
                    } else {
                        lineList.addAll(l);
                    }
                    if (j == foldlinStateList.size() - 1) {
                        lineList.addAll(foldlinState.segments);
                    }
                }
            }
        }
        return lineList;
    }

    /**
     * Two points give one circle on their midpoint with half their distance as radius, independent
     * of the polygon. More than two points give all circles tested while cutting each piece
     * against the polygon, and fewer than two give an empty list.
     */
    public <G extends GPoint, K extends GStroke<P>> List<Circle> getStrokeBoundingCircles(List<G> polygonList, K curveStroke) {
        List<Circle> circleList = new ArrayList<>();
        if (curveStroke.getPoints().size() == 2) {
            GPoint centerPoint = GeoUtil.midpoint(curveStroke.getPoints().get(0),
                    curveStroke.getPoints().get(1));
            float r = GeoUtil.distance(curveStroke.getPoints().get(0), centerPoint);
            Circle circle = new Circle(centerPoint, r);
            circleList.add(circle);
        } else if (curveStroke.getPoints().size() > 2) {
            List<QuadBezierPart<P>> quadBezierPartList = splitToParts(curveStroke.getPoints());
            for (int p = 0; p < quadBezierPartList.size(); p++) {
                QuadBezierPart<P> quadBezierPart = quadBezierPartList.get(p);
                List<Circle> circleList0 = collectBoundingCircles(quadBezierPart.getStart(), quadBezierPart.getControl(),
                        quadBezierPart.getEnd(), polygonList);
                circleList.addAll(circleList0);
            }
        }
        return circleList;
    }

    /**
     * 计算穿过多边形的最小圆列表
     */
    public <G extends GPoint, K extends GStroke<P>> List<Circle> getStrokesBoundingCircles(List<G> polygonList,
                                                                   List<K> curveStrokeList) {
        // Concatenates each stroke's circles in stroke order.
        List<Circle> circleList = new ArrayList<>();
        for (K curveStroke : curveStrokeList) {
            List<Circle> circleList0 = getStrokeBoundingCircles(polygonList, curveStroke);
            circleList.addAll(circleList0);
        }
        return circleList;
    }

    /**
     * LineSegment.toPolylines groups the segments into point lists, and each list becomes a new
     * stroke through sourceStroke.clone(points).
     */
    private <K extends GStroke<P>> List<K> createStrokes(List<LineSegment<P>> newCutCurveSegmentList,
                                                       K sourceStroke) {
        List<K> curveStrokeList = new ArrayList<>();
        List<List<P>> newPointList = LineSegment.toPolylines(newCutCurveSegmentList);
        for (int j = 0; j < newPointList.size(); j++) {
            K curveStroke = (K) sourceStroke.clone(newPointList.get(j));
            curveStrokeList.add(curveStroke);
        }
        return curveStrokeList;
    }

    /**
     * Per-piece record for joinCutStates: the piece's three points and its segments, where null
     * means the piece is rebuilt from its control points and an empty list means it contributes
     * nothing.
     */
    private class CutState {
        public P start;
        public P control;
        public P end;
        public List<LineSegment<P>> segments;
    }

    public LineSegmentCutter<P> getLineSegmentCutter() {
        return lineSegmentCutter;
    }

    public QuadBezierCutter<P> getBezierCutter() {
        return bezierCutter;
    }
}
