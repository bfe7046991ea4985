/*
 * Base type for messages sent over the event bus: each instance holds one EventBusMsgType tag,
 * given once to the constructor and read back through getEventType. Subclasses pass their own tag
 * to this constructor and add a payload alongside it.
 */
package com.lorrito.datalayer.eventbus;

public class DataLayerEvent {
    public enum EventBusMsgType {
        INIT_MEETING_DATA,
        CLEAR_STROKE,
        RESPONSE_CLIP_DATA,
        ADD_REMOVE_STROKE,
        ADD_REMOVE_ELEMENT,
        TRANSFORM_ELEMENT,
        NEW_CLIP,
        DELETE_CLIP,
        TRANSFORM_CLIP,
        NEW_GROUP,
        CLEAR_CLIP_GROUP,
        CHANGE_CLIP_BACKGROUND_TYPE, // 切片背景类型改变
        RECONNECT_MEETING_TOAST, // 连接失败一般性提示（通过 Toast 的形式）
        RECONNECT_MEETING_AlTER, // 连接失败的提示（通过 dialog 的形式）
        FORCE_EXIT_MEETING,
        UPDATE_MEETING_STATUS, // 更新会议状态
        SOCKET_CLOSE, // socket 被关闭
        HEART_BEAT,
        DESTROY_SESSION
    }


    /**
     * Has no setter, so the tag cannot change after construction.
     */
    private EventBusMsgType eventType;

    public DataLayerEvent(EventBusMsgType eventType) {
        this.eventType = eventType;
    }

    public EventBusMsgType getEventType() {
        return eventType;
    }
}
