/*
 * Control message that gives a session a role, framed as CONTROL with code CHANGE_ROLE (0x07).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeRoleProtocol  extends MeetingProtocol {

    private ControlProtocolType controlProtocolType;

    @PackAttribute(seqNo = 2000)
    public String sessionId;

    /**
     * Declared as an int here, while SessionData keeps role as a byte.
     */
    @PackAttribute(seqNo = 2100)
    public int role;

    /**
     * sessionId starts null and role starts at 0, so set both before toByte.
     */
    public ChangeRoleProtocol() {
        controlProtocolType = ControlProtocolType.CHANGE_ROLE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeRoleProtocol.class);
    }
}
