/*
 * Holds two touch values: a flag for being inside a multi-touch rectangle and a float size. Both
 * start at false and 0 until set.
 */
package com.drarerex.ralsalio.bean;

public class MultiTouchInfo {
    private boolean isInMultiTouchRect;
    private float touchSize;

    public float getTouchSize() {
        return touchSize;
    }

    public boolean isInMultiTouchRect() {
        return isInMultiTouchRect;
    }


    public void setInMultiTouchRect(boolean inMultiTouchRect) {
        isInMultiTouchRect = inMultiTouchRect;
    }

    public void setTouchSize(float touchSize) {
        this.touchSize = touchSize;
    }
}
