package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

/**
 * NOTIFY code 7: this client waits in the waiting room until the host admits it.
 */
public class InWaitingRoomProtocol extends MeetingProtocol {

    public InWaitingRoomProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 7, this, InWaitingRoomProtocol.class);
    }
}
