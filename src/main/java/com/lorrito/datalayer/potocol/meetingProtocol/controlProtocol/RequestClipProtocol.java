/*
 * Control message carrying a clip group Guid and a clip Guid, framed as CONTROL with code
 * REQUEST_CLIP_DATA (0x09).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

public class RequestClipProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType = ControlProtocolType.REQUEST_CLIP_DATA;

    /**
     * Uses the same tags and serializer name as NavigateProtocol; only the frame code differs.
     */
    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipGroupId;
    @PackAttribute(seqNo = 2100, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipId;

    /**
     * Both Guids start null, so set them before toByte.
     */
    public RequestClipProtocol() {
    }

    @Override
    public byte[] toByte() {
       return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, RequestClipProtocol.class);
    }
}
