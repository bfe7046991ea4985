package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * 2x2 matrix plus offset, 48 bytes when packed. For a clip, m11 also carries the page zoom.
 */
public class Matrix22 {

    @PackAttribute(seqNo = 2000)
    public double m11;

    @PackAttribute(seqNo = 2100)
    public double m12;

    @PackAttribute(seqNo = 2200)
    public double m21;

    @PackAttribute(seqNo = 2300)
    public double m22;

    @PackAttribute(seqNo = 2400)
    public double offsetX;

    @PackAttribute(seqNo = 2500)
    public double offsetY;
}
