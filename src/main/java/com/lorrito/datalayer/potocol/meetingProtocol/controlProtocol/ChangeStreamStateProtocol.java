/*
 * Control message that switches a session's stream on or off with one byte, framed as CONTROL with
 * code CHANGE_STREAM_STATE (0x11).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeStreamStateProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType;
    @PackAttribute(seqNo = 1000)
    public String sessionId;
    @PackAttribute(seqNo = 2000)
    public byte on;

    /**
     * Both arguments are stored as given, and the code is fixed to CHANGE_STREAM_STATE here rather
     * than where the field is declared.
     */
    public ChangeStreamStateProtocol(String sessionId, byte on) {
        this.sessionId = sessionId;
        this.on = on;
        controlProtocolType = ControlProtocolType.CHANGE_STREAM_STATE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeStreamStateProtocol.class);
    }
}
