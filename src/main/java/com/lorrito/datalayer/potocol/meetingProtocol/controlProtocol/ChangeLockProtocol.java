/*
 * Control message carrying one isLocked byte, framed as CONTROL with code CHANGE_LOCK_STATE
 * (0x04).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeLockProtocol extends MeetingProtocol {

    ControlProtocolType controlProtocolType;
    @PackAttribute(seqNo = 2000)
    public byte isLocked;

    /**
     * isLocked starts at 0 and must be assigned through the public field before toByte.
     */
    public ChangeLockProtocol() {
        controlProtocolType = ControlProtocolType.CHANGE_LOCK_STATE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeLockProtocol.class);
    }
}
