/*
 * Wraps an UpdateMeetingStatusProtocol as an UPDATE_MEETING_STATUS event; the constructor stores
 * the reference as given, without copying or null checks, and getProtocol returns that same shared
 * object.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;

public class UpdateMeetingStatusEvent extends DataLayerEvent {

    private UpdateMeetingStatusProtocol protocol;

    public UpdateMeetingStatusEvent(UpdateMeetingStatusProtocol protocol) {
        super(EventBusMsgType.UPDATE_MEETING_STATUS);
        this.protocol = protocol;
    }

    public UpdateMeetingStatusProtocol getProtocol() {
        return protocol;
    }
}
