package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

public class Stroke {

    @PackAttribute(seqNo = 2000, serializerName = "com.lorrito.datalayer.share.GuidBinSerializer")
    public Guid id;

    /**
     * Bytes A, R, G, B as written by ByteArrayConvert.intToBytes.
     */
    @PackAttribute(seqNo = 2100)
    public int color;

    @PackAttribute(seqNo = 2200)
    public double width;

    @PackAttribute(seqNo = 2300)
    public double height;

    @PackAttribute(seqNo = 2400)
    public int fillColor;

    @PackAttribute(seqNo = 2500)
    public byte shapeMode;

    @PackAttribute(seqNo = 2600)
    public byte isHighlighter;

    @PackAttribute(seqNo = 2700)
    public byte fitToCurve;

    @PackAttribute(seqNo = 2800)
    public Point[] points = new Point[0];
}
