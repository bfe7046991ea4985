/*
 * Tracks the four screen corners as the visible area and moves them through a Matrix for
 * navigation display. Points start at 0 and Screen.screenWidth / screenHeight as read when built;
 * convert changes only the top-left and bottom-right corners, and resetRect puts all four back at
 * the screen corners.
 */
package com.drarerex.ralsalio.model.bean;

import com.drarerex.ralsalio.model.Screen;

public class NavigationRectPoints {
    private Point mPointTopLeft;
    private Point mPointTopRight;
    private Point mPointBottomLeft;
    private Point mPointBottomRight;

    public NavigationRectPoints(){
        mPointTopLeft = new Point(0,0);
        mPointTopRight = new Point(Screen.screenWidth, 0);
        mPointBottomLeft = new Point(0, Screen.screenHeight);
        mPointBottomRight = new Point(Screen.screenWidth, Screen.screenHeight);
    }

    /**
     * Works on the current corner values, so a second call applies the matrix on top of the first;
     * call resetRect first for a fresh mapping. With width 1000, m11 2 and offsetX -500, top-left
     * x becomes -500 and bottom-right x 1500.
     */
    public void convert(Matrix matrix) {
        float xTemp = mPointTopLeft.getX() * matrix.m11 + matrix.offsetX;
        // Top-left x is not allowed above 0.
        mPointTopLeft.setX(xTemp > 0 ? 0 : xTemp);
        mPointTopLeft.setY(mPointTopLeft.getY() * matrix.m22 + matrix.offsetY);

        mPointBottomRight.setX(mPointBottomRight.getX() * matrix.m11 + matrix.offsetX);
        mPointBottomRight.setY(mPointBottomRight.getY() * matrix.m22 + matrix.offsetY);
    }

    public Point getPointBottomLeft() {
        return mPointBottomLeft;
    }

    public Point getPointBottomRight() {
        return mPointBottomRight;
    }

    public Point getPointTopLeft() {
        return mPointTopLeft;
    }

    public Point getPointTopRight() {
        return mPointTopRight;
    }

    public void resetRect() {
        mPointTopLeft.setX(0);
        mPointTopLeft.setY(0);

        mPointTopRight.setX(Screen.screenWidth);
        mPointTopRight.setY(0);

        mPointBottomLeft.setX(0);
        mPointBottomLeft.setY(Screen.screenHeight);

        mPointBottomRight.setX(Screen.screenWidth);
        mPointBottomRight.setY(Screen.screenHeight);
    }

    @Override
    public String toString() {
        return "NavigationRectPoints{" +
                "mPointTopLeft=" + mPointTopLeft +
                ", mPointTopRight=" + mPointTopRight +
                ", mPointBottomLeft=" + mPointBottomLeft +
                ", mPointBottomRight=" + mPointBottomRight +
                '}';
    }
}
