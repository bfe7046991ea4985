package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

public class Element {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid id;

    /**
     * 1 image bytes, 2 image url, 3 rectangle, 4 parallelogram, 5 diamond, 6 ellipse, 7 arrow,
     * 8 table.
     */
    @PackAttribute(seqNo = 2100)
    public int elementType;

    @PackAttribute(seqNo = 2200, fixedRange = 48)
    public Matrix22 matrix;

    @PackAttribute(seqNo = 2300, fixedRange = 16)
    public HPoint size;

    @PackAttribute(seqNo = 2400, fixedRange = 16)
    public HPoint location;

    /**
     * Must stay the last field: ElementBinSerializer writes it without a length and reads up to the
     * end of the buffer, which works only inside a length-prefixed list item.
     */
    @PackAttribute(seqNo = 2500, serializerName = "com.lorrito.datalayer.share.ElementBinSerializer")
    public byte[] data;
}
