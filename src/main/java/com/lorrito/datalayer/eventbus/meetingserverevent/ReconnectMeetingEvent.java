/*
 * Pairs a text message with a tag the caller picks, unlike the fixed-tag events; neither value is
 * checked, so either may be null.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;

public class ReconnectMeetingEvent extends DataLayerEvent {

    private String message;

    public ReconnectMeetingEvent(String msg, EventBusMsgType type) {
        super(type);
        this.message = msg;
    }

    public String getMessage() {
        return message;
    }
}
