package com.drarerex.ralsalio.model.geometry;

import java.io.Serializable;

/**
 * A point of the geometry code: a plain x/y value.
 */
public class GPoint implements Cloneable, Serializable {

    private float x;

    private float y;

    public GPoint() {
    }

    public GPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public Object clone() {
        return new GPoint(x, y);
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
