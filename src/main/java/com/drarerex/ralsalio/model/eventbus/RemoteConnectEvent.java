/*
 * Event wrapping one connection-state value from its own nested enum, fixed at construction; this
 * enum shares its simple name with ClipEvent's but is a separate type.
 */
package com.drarerex.ralsalio.model.eventbus;

/**
 * 远程连接（对端连接）
 */
public class RemoteConnectEvent {

    public enum EventBusMsgType {
        LOST_HEART_BEAT,
        LOST_CONNECTION_AFTER_HEART_BEAT,
        RECEIVE_HEART_BEAT_SUCCEED,
        RECONNECT_SERVER,
        LOST_CONNECT,
        LOST_CONNECT_AFTER_RECONNECT,
        RECONNECT_SUCCEED,
    }

    private EventBusMsgType msgType;

    public RemoteConnectEvent(EventBusMsgType msgType) {
        this.msgType = msgType;
    }

    public EventBusMsgType getMsgType() {
        return msgType;
    }
}
