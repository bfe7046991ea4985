package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * Point or size in doubles, 16 bytes when packed.
 */
public class HPoint {

    @PackAttribute(seqNo = 2000)
    public double x;

    @PackAttribute(seqNo = 2100)
    public double y;
}
