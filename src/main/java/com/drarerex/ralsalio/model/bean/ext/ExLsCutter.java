package com.drarerex.ralsalio.model.bean.ext;

import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.LineSegment;
import com.drarerex.ralsalio.model.geometry.LineSegmentCutter;

/**
 * class implemented to cut the lineSegment with the intersection.
 * the resulting point carries the width factor interpolated along the segment.
 */
public class ExLsCutter implements LineSegmentCutter<Point> {

    /**
     * 为true时不插值宽度，宽度因子为0
     */
    private boolean fast = true;

    public ExLsCutter(boolean fast) {
        this.fast = fast;
    }

    /**
     * return the point at the intersection; when not fast, its width factor is
     * interpolated from the start and end points of the line segment.
     */
    @Override
    public Point cut(LineSegment<Point> lineSegment, GPoint intersection) {
        // Fast mode skips interpolation and gives every cut point a width factor of 0.
        if (fast) {
           return new Point(intersection.getX(), intersection.getY(), 0);
        } else {
            float widthFactor;
            float subStartX = lineSegment.getStart().getX() - lineSegment.getEnd().getX();
            // t stays 0 when start and end coincide, so the cut point then takes the start's width
            // factor.
            float t = 0;
            //计算intersection在ls上的相对位置
            if (subStartX != 0) {
                // The x axis is used whenever the segment is not vertical, and abs() makes the
                // segment direction irrelevant. Example: start x 10, end x 30, intersection x 15
                // gives t = 5/20 = 0.25.
                t = Math.abs((lineSegment.getStart().getX() - intersection.getX()) / subStartX);
            } else {
                //竖直情况
                float subStartY = lineSegment.getStart().getY() - lineSegment.getEnd().getY();
                if (subStartY != 0) {
                    t = Math.abs((lineSegment.getStart().getY() - intersection.getY()) / subStartY);
                }
            }
            // With start width 2, end width 4 and t 0.25, the result is 2.5.
            widthFactor = (float)getWidthInterpolation(lineSegment.getStart().getWidthFactor(), lineSegment.getEnd().getWidthFactor(), t);

            return new Point(intersection.getX(), intersection.getY(), widthFactor);
        }
    }

    /**
     * 获取两个宽度之间某个位置上的宽度值
     */
    public static double getWidthInterpolation(double width1, double width2, double t) {
        // Linear blend: t=0 gives width1 and t=1 gives width2. A t outside 0..1 extrapolates past
        // either end.
        return width1 + (width2 - width1) * t;
    }
}
