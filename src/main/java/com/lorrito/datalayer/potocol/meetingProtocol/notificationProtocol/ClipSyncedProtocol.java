package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

/**
 * NOTIFY code 5: the server has stored the clip sent with SyncClipProtocol.
 */
public class ClipSyncedProtocol extends MeetingProtocol {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipGroupId;

    @PackAttribute(seqNo = 2100, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipId;

    public Guid getClipId() {
        return clipId;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 5, this, ClipSyncedProtocol.class);
    }
}
