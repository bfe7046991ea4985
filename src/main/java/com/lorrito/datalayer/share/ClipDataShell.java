package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * Clip header without content, as listed in a clip group.
 */
public class ClipDataShell {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid id;

    @PackAttribute(seqNo = 2100)
    public String name;

    @PackAttribute(seqNo = 2200)
    public String length;
}
