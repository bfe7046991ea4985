package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

/**
 * NOTIFY code 6: where the image of an image element can be downloaded.
 */
public class UpdateImageElementUrlProtocol extends MeetingProtocol {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipGroupId;

    @PackAttribute(seqNo = 2100, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipId;

    @PackAttribute(seqNo = 2200, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid elementId;

    @PackAttribute(seqNo = 2300)
    public String url;

    public UpdateImageElementUrlProtocol() {
    }

    public Guid getClipGroupId() {
        return clipGroupId;
    }

    public Guid getClipId() {
        return clipId;
    }

    public Guid getElementId() {
        return elementId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 6, this, UpdateImageElementUrlProtocol.class);
    }
}
