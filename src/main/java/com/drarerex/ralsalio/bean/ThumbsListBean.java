/*
 * Names one clip's thumbnail list entry by its id and active state. It also carries a flag, false
 * by default and public, that is not part of the constructor and must be set directly on the
 * field.
 */
package com.drarerex.ralsalio.bean;

public class ThumbsListBean {

    public String clipId;
    public boolean isActiveClip;
    /**
     *  是否只清除bitmap 内存
     */
    public boolean isJustRemoveBitmap;

    public ThumbsListBean(String clipId, boolean isActiveClip) {
        this.clipId = clipId;
        this.isActiveClip = isActiveClip;
    }

    @Override
    public String toString() {
        return "ThumbsListBean{" +
                "clipId='" + clipId + '\'' +
                ", isActiveClip=" + isActiveClip +
                ", isJustRemoveBitmap=" + isJustRemoveBitmap +
                '}';
    }
}
