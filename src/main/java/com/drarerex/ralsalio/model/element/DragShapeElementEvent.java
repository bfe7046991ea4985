/*
 * Mutable message holding an element type code and the center coordinates of a dragged shape,
 * filled through setters after construction; all three values default to zero until set.
 */
package com.drarerex.ralsalio.model.element;

/**
 * 发送方框的位置移动信息
 */

public class DragShapeElementEvent {

    private int elementType;
    private float centerX;
    private float centerY;

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public int getElementType() {
        return elementType;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    /**
     * Gives a labelled dump of all three fields, for logging.
     */
    @Override
    public String toString() {
        return "DragShapeElementEvent{" +
                "elementType=" + elementType +
                ", centerX=" + centerX +
                ", centerY=" + centerY +
                '}';
    }
}
