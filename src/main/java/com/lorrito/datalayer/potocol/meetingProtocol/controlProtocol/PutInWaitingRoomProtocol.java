/*
 * Control message naming one session id, framed as CONTROL with code PUT_IN_WAITING_ROOM (0x16).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class PutInWaitingRoomProtocol extends MeetingProtocol {
    @PackAttribute(seqNo = 1000)
    public String SessionID;
    /**
     * Package-private and untagged; it only supplies the frame code in toByte.
     */
    ControlProtocolType controlProtocolType;

    /**
     * Stores the id and fixes the code to PUT_IN_WAITING_ROOM.
     */
    public PutInWaitingRoomProtocol(String sessionId) {
        this.SessionID = sessionId;
        controlProtocolType = ControlProtocolType.PUT_IN_WAITING_ROOM;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, PutInWaitingRoomProtocol.class);
    }
}
