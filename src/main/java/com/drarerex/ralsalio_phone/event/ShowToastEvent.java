/*
 * Event pairing a message type with optional toast text; the five types cover file-save success,
 * failure, missing folder and cancel, plus other content.
 */
package com.drarerex.ralsalio_phone.event;

public class ShowToastEvent {
    public enum EventBusMsgType{
        SaveFileS,//文件保存成功
        SaveFileF,  //文件保存失败
        SaveFileFolderNotExist,
        SaveFileCancel,
        ShowOtherContentEvent;
    }
    private EventBusMsgType msgType;
    private String toastText;

    /**
     * Leaves toastText null; use the two-argument constructor or setToastText to attach text.
     */
    public ShowToastEvent(EventBusMsgType msgType) {
        this.msgType = msgType;
    }

    public String getToastText() {
        return toastText;
    }

    public EventBusMsgType getMsgType() {
        return msgType;
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }

    public ShowToastEvent(EventBusMsgType msgType, String toastText) {
        this.msgType = msgType;
        this.toastText = toastText;
    }
}
