/*
 * Pairs a point of type P with a float mark value; both are mutable fields, and the point is held
 * by reference.
 */
package com.drarerex.ralsalio.model.geometry;

public class MarkPoint<P extends GPoint> {
    private P point;
    private float markValue;

    public MarkPoint(P point, float markValue) {
        this.point = point;
        this.markValue = markValue;
    }

    public P getPoint() {
        return point;
    }

    public float getMarkValue() {
        return markValue;
    }

    public void setPoint(P point) {
        this.point = point;
    }

    public void setMarkValue(float markValue) {
        this.markValue = markValue;
    }
}
