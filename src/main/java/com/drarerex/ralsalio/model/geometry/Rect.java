/*
 * Holds a box as a corner point plus width and height, set through setters. The calculator builds
 * one from the polygon's points and uses it in the circle test before the polygon check.
 */
package com.drarerex.ralsalio.model.geometry;

/**
 * 笔型包围盒
 */
public class Rect {

    private GPoint corner;

    private float width;

    private float height;

    public float getHeight() {
        return height;
    }

    public GPoint getCorner() {
        return corner;
    }

    public float getWidth() {
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setCorner(GPoint corner) {
        this.corner = corner;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
