/*
 * Wraps one mutable MsgType value, either of the two cloud constants, for posting as a UI event.
 */
package com.ralsalio.filebroswer.bean.event;

public class UIEvent {
    private MsgType msgType;

    public UIEvent(MsgType msgType) {
        this.msgType = msgType;
    }

    public MsgType getMsgType() {
        return msgType;
    }

    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public enum MsgType {
        CLOUD_ROOT, CLOUD_NOMAL
    }
}
