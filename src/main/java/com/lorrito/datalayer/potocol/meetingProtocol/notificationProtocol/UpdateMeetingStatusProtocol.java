package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;
import com.lorrito.datalayer.share.Guid;

import java.util.Arrays;

/**
 * NOTIFY code 1: the whole meeting state, sent whenever it changes.
 */
public class UpdateMeetingStatusProtocol extends MeetingProtocol {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid activeClipId;

    @PackAttribute(seqNo = 2100)
    public SessionData[] sessions = new SessionData[0];

    /**
     * 1 when members other than the host may edit.
     */
    @PackAttribute(seqNo = 2200)
    public byte isPermissionOpened;

    @PackAttribute(seqNo = 2300)
    public byte isLocked;

    @PackAttribute(seqNo = 2400)
    public byte EnableWaitingRoom;

    /**
     * sessionId of the member sharing the screen, "" when none.
     */
    @PackAttribute(seqNo = 2500)
    public String screenShareSessionID;

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 1, this, UpdateMeetingStatusProtocol.class);
    }

    @Override
    public String toString() {
        return "UpdateMeetingStatusProtocol{" +
                "activeClipId=" + activeClipId +
                ", sessions=" + Arrays.toString(sessions) +
                ", isPermissionOpened=" + isPermissionOpened +
                ", isLocked=" + isLocked +
                ", EnableWaitingRoom=" + EnableWaitingRoom +
                ", screenShareSessionID='" + screenShareSessionID + '\'' +
                '}';
    }
}
