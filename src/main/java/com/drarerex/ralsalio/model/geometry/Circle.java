/*
 * Mutable circle holding a center and a radius. The constructor and setter store the given GPoint
 * reference itself, so later changes to that object show through getCenter.
 */
package com.drarerex.ralsalio.model.geometry;

public class Circle {

    private float radius;
    private GPoint center;

    public Circle(GPoint center, float radius) {
        this.radius = radius;
        this.center = center;
    }

    public GPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public void setCenter(GPoint center) {
        this.center = center;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
