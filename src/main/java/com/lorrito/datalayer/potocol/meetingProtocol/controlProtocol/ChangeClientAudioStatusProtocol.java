/*
 * Control message carrying a session id and a muted byte, framed as CONTROL with code
 * CHANGE_AUDIO_STATUS (0x0C).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeClientAudioStatusProtocol extends MeetingProtocol {

    /**
     * Set in the constructor and read only by toByte as the frame's code. It has no PackAttribute
     * tag.
     */
    private ControlProtocolType controlProtocolType;
    @PackAttribute(seqNo = 1000)
    public String sessionId;
    @PackAttribute(seqNo = 2000)
    public byte isMuted;
    public ChangeClientAudioStatusProtocol(String sessionId, byte isMuted) {
        this.sessionId = sessionId;
        this.isMuted = isMuted;
        controlProtocolType = ControlProtocolType.CHANGE_AUDIO_STATUS;
    }

    @Override
    public byte[] toByte() {
       return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeClientAudioStatusProtocol.class);
    }
}
