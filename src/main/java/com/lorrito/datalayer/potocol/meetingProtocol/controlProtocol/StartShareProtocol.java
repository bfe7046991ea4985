/*
 * Control message with no packed fields, framed as CONTROL with code START_SHARE (0x13). Its data
 * part is whatever BinSerializer produces for an object with no tagged fields.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class StartShareProtocol extends MeetingProtocol {

    private ControlProtocolType controlProtocolType;

    public StartShareProtocol() {
        controlProtocolType = ControlProtocolType.START_SHARE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, StartShareProtocol.class);
    }
}
