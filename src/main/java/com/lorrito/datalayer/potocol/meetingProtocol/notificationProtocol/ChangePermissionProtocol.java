package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ControlProtocolType;

/**
 * Code 0x03, CHANGE_PERMISSION, sent as a CONTROL frame: 1 lets members other than the host edit.
 */
public class ChangePermissionProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType = ControlProtocolType.CHANGE_PERMISSION;

    @PackAttribute(seqNo = 2000)
    public byte isPermissionOpened;

    public ChangePermissionProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangePermissionProtocol.class);
    }
}
