package com.drarerex.ralsalio.eventbus;

/**
 * A tap on the mini-map: how far the board is to be moved.
 */
public class NavigationClickEvent {

    private float x;
    private float y;

    public NavigationClickEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
