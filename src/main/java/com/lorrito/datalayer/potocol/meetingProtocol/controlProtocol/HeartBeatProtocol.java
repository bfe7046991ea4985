/*
 * Control message carrying one int, heartBeatMsg, framed as CONTROL with code HEART_BEAT (0x0D).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class HeartBeatProtocol extends MeetingProtocol {

    private ControlProtocolType controlProtocolType = ControlProtocolType.HEART_BEAT;

    @PackAttribute(seqNo = 2000)
    public int heartBeatMsg;

    /**
     * heartBeatMsg stays 0 unless a caller sets it.
     */
    public HeartBeatProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, HeartBeatProtocol.class);
    }
}
