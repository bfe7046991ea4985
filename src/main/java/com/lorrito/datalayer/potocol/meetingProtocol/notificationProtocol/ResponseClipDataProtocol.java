package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.Guid;

/**
 * NOTIFY code 3: answer to RequestClipProtocol with the full content of one clip.
 */
public class ResponseClipDataProtocol extends MeetingProtocol {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipGroupId;

    @PackAttribute(seqNo = 2100)
    public ClipData data = new ClipData();

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 3, this, ResponseClipDataProtocol.class);
    }
}
