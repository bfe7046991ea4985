/*
 * Control message carrying a single isConnected byte, framed as CONTROL with code
 * CHANGE_CLIENT_AUDIO_STATE (0x0B).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeClientAudioConnectionStatusProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType = ControlProtocolType.CHANGE_CLIENT_AUDIO_STATE;
    @PackAttribute(seqNo = 2000)
    public byte isConnected;

    /**
     * Leaves isConnected at 0, so callers set the public field before calling toByte.
     */
    public ChangeClientAudioConnectionStatusProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeClientAudioConnectionStatusProtocol.class);
    }
}
