package com.drarerex.ralsalio.vborad_phone.wxapi.event;

/**
 * Message of the WeChat login flow. type 0 = login/bind result (data WechatUserInfo), 2 = bind
 * code sent, 5 = close the bind screen, 7 = auth code for sign-in (data String).
 */
public class WechatUiEvent {
    private final int type;
    private Object data;

    public WechatUiEvent(int type) {
        this.type = type;
    }

    public WechatUiEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "WechatUiEvent{" +
                "type=" + type +
                ", data=" + data +
                '}';
    }
}
