package com.drarerex.ralsalio.yyy.eventbus.bean;

/**
 * Posted by CloudRoomController for screen-share results of the video SDK.
 */
public class CRMeetingCallbackEvent {

    public enum CRMeetingCallbackType {
        NOTIFY_SCREEN_SHARE_STARTED,
        NOTIFY_SCREEN_SHARE_STOPPED,
        START_SCREEN_SHARE_RSLT,
        STOP_SCREEN_MARK_RSLT
    }

    private final CRMeetingCallbackType type;

    public CRMeetingCallbackEvent(CRMeetingCallbackType type) {
        this.type = type;
    }

    public CRMeetingCallbackType getType() {
        return type;
    }
}
