package com.lorrito.datalayer.isd.format;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.share.Element;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.Matrix22;
import com.lorrito.datalayer.share.Stroke;

/**
 * One clip (page) as stored in a .vpd file.
 */
public class IsdClip {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid clipId;

    @PackAttribute(seqNo = 2100)
    public String name;

    /**
     * m11 carries the page zoom.
     */
    @PackAttribute(seqNo = 2200, fixedRange = 48)
    public Matrix22 matrix;

    @PackAttribute(seqNo = 2300)
    public byte backgroundType;

    @PackAttribute(seqNo = 2400)
    public Stroke[] strokes = new Stroke[0];

    @PackAttribute(seqNo = 2500)
    public Element[] elements = new Element[0];
}
