/*
 * Describes one button: a drawable resource id, a string key and an enabled flag, all set in the
 * constructor. The setters replace single values afterwards.
 */
package com.drarerex.ralsalio.bean;

import androidx.annotation.DrawableRes;

public class MoreAndFileButtonInfo {
    @DrawableRes
    private int drawableResId;
    private boolean isEnable;
    private String btnKey;

    public MoreAndFileButtonInfo(@DrawableRes int drawableResId, String btnKey, boolean isEnable) {
        this.drawableResId = drawableResId;
        this.btnKey = btnKey;
        this.isEnable = isEnable;
    }

    public String getBtnKey() {
        return btnKey;
    }

    public int getDrawableResId() {
        return drawableResId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setBtnKey(String btnKey) {
        this.btnKey = btnKey;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    @Override
    public String toString() {
        return "MoreAndFileButtonInfo{" +
                "drawableResId=" + drawableResId +
                ", isEnable=" + isEnable +
                ", btnKey='" + btnKey + '\'' +
                '}';
    }
}
