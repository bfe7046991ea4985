/*
 * Control message naming a session and an audio-on byte, framed as CONTROL with code
 * CHANGE_AUDIO_STATE (0x10).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeAudioStateProtocol extends MeetingProtocol {

    private ControlProtocolType controlProtocolType;
    /**
     * The packed fields carry tags 1000 and 2000. controlProtocolType has no tag and reaches the
     * frame only as its code.
     */
    @PackAttribute(seqNo = 1000)
    public String sessionId;
    @PackAttribute(seqNo = 2000)
    public byte isAudioOn;

    public ChangeAudioStateProtocol(String sessionId, byte isAudioOn) {
        this.sessionId = sessionId;
        this.isAudioOn = isAudioOn;
        controlProtocolType = ControlProtocolType.CHANGE_AUDIO_STATE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeAudioStateProtocol.class);
    }
}
