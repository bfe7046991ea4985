package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ControlProtocolType;

/**
 * Code 0x12, MUTE_ALL, sent as a CONTROL frame. It has no packed fields.
 */
public class MuteAllProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType = ControlProtocolType.MUTE_ALL;

    public MuteAllProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, MuteAllProtocol.class);
    }
}
