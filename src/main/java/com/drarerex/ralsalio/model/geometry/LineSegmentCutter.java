/*
 * Callback that turns a crossing point on a segment into a point of type P.
 */
package com.drarerex.ralsalio.model.geometry;

public interface LineSegmentCutter<P extends GPoint> {
    P cut(LineSegment<P> segment, GPoint point);
}
