/*
 * Control message carrying an array of session ids, framed as CONTROL with code DENY_PROTOCOL
 * (0x18).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class DenyProtocol extends MeetingProtocol {

    public ControlProtocolType controlProtocolType;
    /**
     * Tagged 0x0001 rather than 1000 as in AdmitProtocol, and it uses an array where AdmitProtocol
     * uses a List.
     */
    @PackAttribute(seqNo = 0x0001)
    public String[] SessionIDs;

    public DenyProtocol(String[] sessionIds) {
        this.SessionIDs = sessionIds;
        controlProtocolType = ControlProtocolType.DENY_PROTOCOL;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, DenyProtocol.class);
    }
}
