/*
 * Control message carrying a clip group Guid and a ClipData object, framed as CONTROL with code
 * SYNC_CLIP (0x0E).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.Guid;

public class SyncClipProtocol extends MeetingProtocol {

    private ControlProtocolType controlProtocolType = ControlProtocolType.SYNC_CLIP;
    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipGroupId;
    /**
     * Starts as a new ClipData, so toString can read data.id without a null check unless a caller
     * assigns null.
     */
    @PackAttribute(seqNo = 2100)
    public ClipData data = new ClipData();

    public SyncClipProtocol() {
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, SyncClipProtocol.class);
    }

    /**
     * Prints data.id under the label clipId, although this class has no clipId field, and prints
     * controlProtocolType even though it is not packed.
     */
    @Override
    public String toString() {
        return "SyncClipProtocol{" +
                "clipGroupId=" + clipGroupId +
                ", controlProtocolType=" + controlProtocolType +
                ", clipId=" + data.id +
                '}';
    }
}
