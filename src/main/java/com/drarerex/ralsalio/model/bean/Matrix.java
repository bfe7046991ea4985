/*
 * Holds a 2x2 view transform (m11/m22 as x/y scale, m12/m21 carried along) with an x/y offset,
 * converts it to and from Matrix22, and applies pan and pinch-zoom. move keeps the offsets between
 * 0 and -screen size times (scale - 1), so the scaled content always covers the screen; scaleAdd
 * limits each scale to the range 1 to 3 and then pans through move.
 */
package com.drarerex.ralsalio.model.bean;

import com.drarerex.ralsalio.model.Screen;
import com.lorrito.datalayer.share.Matrix22;

public class Matrix {
    public float m11;
    public float m22;
    public float m12;
    public float m21;
    // 偏移量
    public float offsetX;
    public float offsetY;

    public Matrix(){
        m11 = 1f;
        m22 = 1f;
        offsetX = 0f;
        offsetY = 0f;

        m12 = 0f;
        m21 = 0f;
    }

    public Matrix22 getMatrix22(){
        Matrix22 matrix22 = new Matrix22();
        matrix22.offsetX = offsetX;
        matrix22.offsetY = offsetY;

        matrix22.m11 = m11;
        matrix22.m22 = m22;

        matrix22.m12 = m12;
        matrix22.m21 = m21;

        return matrix22;
    }

    /**
     * Matrix22 values are cast to float.
     */
    public Matrix(Matrix22 matrix22){
        offsetX = (float) matrix22.offsetX;
        offsetY = (float) matrix22.offsetY;

        m11 = (float) matrix22.m11;
        m22 = (float) matrix22.m22;

        m12 = (float) matrix22.m12;
        m21 = (float) matrix22.m21;
    }

    public void move(float deltaX, float deltaY){
        offsetX += deltaX;
        offsetY += deltaY;

        // 左右边界
        if(offsetX > 0f) {
            offsetX = 0f;
        }
        // 上下边界
        if(offsetY > 0f) {
            offsetY = 0f;
        }

        // 左右边界
        if (offsetX < (0 - (Screen.screenWidth * (m11 - 1)))) {
            offsetX = 0 - (Screen.screenWidth * (m11 - 1));
        }
        // 上下边界
        if (offsetY < (0 - (Screen.screenHeight * (m22 - 1)))) {
            offsetY = 0 - (Screen.screenHeight * (m22 - 1));
        }
    }

    public void reset(){
        m11 = 1f;
        m22 = 1f;
        offsetX = 0f;
        offsetY = 0f;
    }

    public void scaleAdd(float deltaM11, float deltaM22, Point startPoint, Point midPoint){
        // Trims the step so the scale never goes above 3: m11 2.5 with delta 1 becomes delta 0.5.
        deltaM11 = deltaM11 + m11 > 3.0f ? 3.0f - m11 : deltaM11;
        deltaM22 = deltaM22 + m22 > 3.0f ? 3.0f - m22 : deltaM22;

        m11 += deltaM11;
        m22 += deltaM22;

        // Pivot is the negated midpoint of the two touch points, so the pan grows with the scale
        // step around the pinch centre.
        float baseX = -(startPoint.getX() + midPoint.getX()) / 2;
        float baseY = -(startPoint.getY() + midPoint.getY()) / 2;

        move(baseX * deltaM11, baseY * deltaM22);

        // 不小于1
        if(m11 < 1) {
            m11 = 1f;
            offsetX = 0f;
        }

        if(m22 < 1) {
            m22 = 1f;
            offsetY = 0f;
        }
    }

    @Override
    public String toString() {
        return "Matrix{" +
                "m11=" + m11 +
                ", m22=" + m22 +
                ", m12=" + m12 +
                ", m21=" + m21 +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }

    @Override
    public Matrix clone() {
        Matrix matrix = new Matrix();
        matrix.m11 = this.m11;
        matrix.m22 = this.m22;
        matrix.offsetY = this.offsetY;
        matrix.offsetX = this.offsetX;
        matrix.m12 = this.m12;
        matrix.m21 = this.m21;
        return matrix;
    }
}
