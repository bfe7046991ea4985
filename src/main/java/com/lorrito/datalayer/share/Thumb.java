package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * One thumbnail image (PNG bytes) stored in the .vpd header.
 */
public class Thumb {

    @PackAttribute(seqNo = 2000)
    public byte[] data;
}
