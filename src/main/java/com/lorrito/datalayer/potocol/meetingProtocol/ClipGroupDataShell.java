package com.lorrito.datalayer.potocol.meetingProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.share.ClipDataShell;
import com.lorrito.datalayer.share.ClipGroupMetaData;
import com.lorrito.datalayer.share.Guid;

/**
 * A clip group with its clip headers but without clip content.
 */
public class ClipGroupDataShell {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid id;

    @PackAttribute(seqNo = 2100, fixedRange = -1)
    public ClipGroupMetaData metaData;

    @PackAttribute(seqNo = 2200)
    public String name;

    @PackAttribute(seqNo = 2300, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid activeClipId;

    @PackAttribute(seqNo = 2400)
    public ClipDataShell[] clips = new ClipDataShell[0];
}
