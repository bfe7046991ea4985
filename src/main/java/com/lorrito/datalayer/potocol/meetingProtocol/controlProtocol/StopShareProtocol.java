/*
 * Control message with no packed fields, framed as CONTROL with code STOP_SHARE (0x14). Its data
 * part is whatever BinSerializer produces for an object with no tagged fields.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class StopShareProtocol extends MeetingProtocol {

    private ControlProtocolType controlProtocolType;

    public StopShareProtocol() {
        controlProtocolType = ControlProtocolType.STOP_SHARE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, StopShareProtocol.class);
    }
}
