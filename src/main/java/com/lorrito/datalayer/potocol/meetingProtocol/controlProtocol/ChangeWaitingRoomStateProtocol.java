/*
 * Control message that turns the waiting room on or off with an enable byte, framed as CONTROL
 * with code CHANGE_WAITING_ROOM_STATE (0x15).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeWaitingRoomStateProtocol extends MeetingProtocol {

    private ControlProtocolType controlProtocolType;
    /**
     * Tagged 1000, while the other single-flag messages here use 2000.
     */
    @PackAttribute(seqNo = 1000)
    public byte enable;

    public ChangeWaitingRoomStateProtocol(byte enable) {
        this.enable = enable;
        controlProtocolType = ControlProtocolType.CHANGE_WAITING_ROOM_STATE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeWaitingRoomStateProtocol.class);
    }
}
