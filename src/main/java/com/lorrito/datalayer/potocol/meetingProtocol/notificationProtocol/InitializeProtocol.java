package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.ClipGroupDataShell;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

/**
 * NOTIFY code 4: the meeting's clip groups, sent after the hand shake or admission. Only the first
 * group is used.
 */
public class InitializeProtocol extends MeetingProtocol {

    @PackAttribute(seqNo = 2000)
    public ClipGroupDataShell[] clipGroups = new ClipGroupDataShell[0];

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 4, this, InitializeProtocol.class);
    }
}
