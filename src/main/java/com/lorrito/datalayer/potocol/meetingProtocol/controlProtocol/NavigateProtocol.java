/*
 * Control message naming a clip group and a clip by Guid, framed as CONTROL with code
 * NAVIGATE_CLIP (0x02).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.Guid;

public class NavigateProtocol extends MeetingProtocol {
    /*
    协议类型
     */
    private ControlProtocolType controlProtocolType = ControlProtocolType.NAVIGATE_CLIP;
    /**
     * The annotation names its serializer class in a string, so the compiler will not catch a
     * rename or move of that class for either Guid field.
     */
    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipGroupId;
    @PackAttribute(seqNo = 2100, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipId;

    public NavigateProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, NavigateProtocol.class);
    }
}
