/*
 * Pairs a piece of text with the color to draw it in.
 */
package com.drarerex.ralsalio.bean;

import androidx.annotation.ColorInt;

public class MultipleTextInfo {
    private String data;
    @ColorInt
    private int textColor;

    public MultipleTextInfo(String data, @ColorInt int textColor) {
        this.data = data;
        this.textColor = textColor;
    }

    public String getData() {
        return data;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public String toString() {
        return "MultipleTextInfo{" +
                "data='" + data + '\'' +
                ", textColor=" + textColor +
                '}';
    }
}
