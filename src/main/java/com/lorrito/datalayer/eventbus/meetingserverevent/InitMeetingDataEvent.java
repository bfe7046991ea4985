/*
 * Builds an INIT_MEETING_DATA event from an InitializeProtocol by keeping only its clipGroups
 * array. The array reference itself is stored and returned, so element changes show through both
 * objects; a null protocol throws at construction.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.ClipGroupDataShell;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;

public class InitMeetingDataEvent extends DataLayerEvent {

    private ClipGroupDataShell[] clipGroups;

    public InitMeetingDataEvent(InitializeProtocol protocol) {
        super(EventBusMsgType.INIT_MEETING_DATA);
        this.clipGroups = protocol.clipGroups;
    }

    public ClipGroupDataShell[] getClipGroups() {
        return clipGroups;
    }
}
