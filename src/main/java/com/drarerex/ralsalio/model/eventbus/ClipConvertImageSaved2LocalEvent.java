/*
 * Event naming a single clip by id; the constructor sets the id and the setter can replace it, and
 * toString prints it in quotes.
 */
package com.drarerex.ralsalio.model.eventbus;

/**
 * 转换页面转图片，已保存至本地
 */
public class ClipConvertImageSaved2LocalEvent {

    private String clipId;

    public ClipConvertImageSaved2LocalEvent(String clipId) {
        this.clipId = clipId;
    }

    public String getClipId() {
        return clipId;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    @Override
    public String toString() {
        return "ClipConvertImageSaved2LocalEvent{" +
                "clipId='" + clipId + '\'' +
                '}';
    }
}
