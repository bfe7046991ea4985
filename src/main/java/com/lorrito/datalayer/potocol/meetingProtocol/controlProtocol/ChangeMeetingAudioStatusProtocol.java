/*
 * Control message carrying one byte for whether meeting audio is opened, framed as CONTROL with
 * code CHANGE_MEETING_AUDIO_STATE (0x0A).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeMeetingAudioStatusProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType;
    /**
     * Tagged 2000, this is the only packed field in the class.
     */
    @PackAttribute(seqNo = 2000)
    public byte isAudioOpened;

    public ChangeMeetingAudioStatusProtocol(byte isAudioOpened) {
        this.isAudioOpened = isAudioOpened;
        controlProtocolType = ControlProtocolType.CHANGE_MEETING_AUDIO_STATE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeMeetingAudioStatusProtocol.class);
    }
}
