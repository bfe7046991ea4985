/*
 * Holds one quadratic piece as start, control and end points. splitToParts fills it through the
 * setters, start first and then control and end, and the calculator reads it back through the
 * getters.
 */
package com.drarerex.ralsalio.model.geometry;

/**
 * 贝塞尔曲线片段
 */
public class QuadBezierPart<P extends GPoint> {

    private P start;
    private P control;
    private P end;

    public QuadBezierPart() {

    }

    public P getControl() {
        return control;
    }

    public P getEnd() {
        return end;
    }

    public P getStart() {
        return start;
    }

    public void setControl(P control) {
        this.control = control;
    }

    public void setEnd(P end) {
        this.end = end;
    }

    public void setStart(P start) {
        this.start = start;
    }

    public QuadBezierPart(P start, P control, P end) {
        this.start = start;
        this.control = control;
        this.end = end;
    }


}
