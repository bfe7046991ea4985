/*
 * Builds and caches two shared quadratic Bézier calculators for Point strokes. Both use
 * width-interpolating line and curve cutters (fast is false) and differ only in the minimum cut
 * distance: 50 for the general calculator and 200 for the select-loop one. Each is created on its
 * first getter call, and that same instance is returned afterwards.
 */
package com.drarerex.ralsalio.model.bean.ext;

import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.geometry.LineSegmentCutter;
import com.drarerex.ralsalio.model.geometry.QuadBezierCalculator;
import com.drarerex.ralsalio.model.geometry.QuadBezierCutter;

public class CurveUtil {

    /**
     * Minimum cut distances passed to QuadBezierCalculator; the select-loop calculator gets the
     * larger value.
     */
    public static final float MIN_CUT_DISTANCE = 50;
    public static final float SELECT_LOOP_MIN_CUT_DISTANCE = 200;

    /**
     * Null until the matching getter first runs; they are package-private, so code in this package
     * can read or replace them.
     */
    static QuadBezierCalculator<Point> s_ExQbCalculator;
    static QuadBezierCalculator<Point> s_selectLoopExQbCalculator;

    /**
     * Each call builds fresh cutters, so the two calculators share no cutter instances.
     */
    private static QuadBezierCalculator<Point> createExQbCalculator(boolean fast) {
        LineSegmentCutter<Point> exLsCutter = new ExLsCutter(fast);
        QuadBezierCutter<Point> exQbCutter = new ExQdbCutter(fast);
        return new QuadBezierCalculator<Point>(exLsCutter,
                exQbCutter, MIN_CUT_DISTANCE);
    }

    private static QuadBezierCalculator<Point> createSelectLoopExQbCalculator(boolean fast) {
        LineSegmentCutter<Point> exLsCutter = new ExLsCutter(fast);
        QuadBezierCutter<Point> exQbCutter = new ExQdbCutter(fast);
        return new QuadBezierCalculator<Point>(exLsCutter,
                exQbCutter, SELECT_LOOP_MIN_CUT_DISTANCE);
    }

    public static QuadBezierCalculator<Point> getExQbCalculator() {
        if (s_ExQbCalculator == null) {
            s_ExQbCalculator = createExQbCalculator(false);
        }
        return s_ExQbCalculator;
    }

    public static QuadBezierCalculator<Point> getSelectLoopExQbCalculator() {
        if (s_selectLoopExQbCalculator == null) {
            s_selectLoopExQbCalculator = createSelectLoopExQbCalculator(false);
        }
        return s_selectLoopExQbCalculator;
    }
}
