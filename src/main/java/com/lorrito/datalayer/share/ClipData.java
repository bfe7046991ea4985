package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * Full content of one clip (page).
 */
public class ClipData {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid id;

    @PackAttribute(seqNo = 2100)
    public String displayName;

    @PackAttribute(seqNo = 2200, fixedRange = 48)
    public Matrix22 matrix;

    @PackAttribute(seqNo = 2300)
    public byte backgroundType;

    // Object arrays are never left null: a null array writes nothing and breaks the stream.
    @PackAttribute(seqNo = 2400)
    public Stroke[] strokes = new Stroke[0];

    @PackAttribute(seqNo = 2500)
    public Element[] elements = new Element[0];
}
