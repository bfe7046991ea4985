/*
 * Implements the line-segment cutter by ignoring the segment and returning the given point
 * unchanged, so no cutting happens.
 */
package com.drarerex.ralsalio.model.geometry.ext;

import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.LineSegment;
import com.drarerex.ralsalio.model.geometry.LineSegmentCutter;

public class SimpleLsCutter implements LineSegmentCutter<GPoint> {
    @Override
    public GPoint cut(LineSegment<GPoint> lineSegment, GPoint GPoint) {
        return GPoint;
    }
}
