/*
 * Turns an intersection found on a quadratic Bézier curve into a Point. In fast mode the width
 * factor is zero; otherwise it is interpolated linearly between the start and end width factors at
 * curve parameter t, and the middle control point's width is ignored.
 */
package com.drarerex.ralsalio.model.bean.ext;

import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.QuadBezierCutter;

public class ExQdbCutter implements QuadBezierCutter<Point> {

    private boolean fast = true;

    public ExQdbCutter(boolean fast) {
        this.fast = fast;
    }

    @Override
    public Point Cut(Point start, Point middle, Point end, float t, GPoint intersection) {
        if (fast) {
            return new Point(intersection.getX(), intersection.getY(), 0);
        } else {
            // Example: start 1.0, end 3.0, t 0.25 gives 1.0 + 2.0 * 0.25 = 1.5.
            float widthFactor = (float) ExLsCutter.getWidthInterpolation(start.getWidthFactor(), end.getWidthFactor(), t);
            return new Point(intersection.getX(), intersection.getY(), widthFactor);
        }
    }
}
