package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * Stroke point in the group's metaData units.
 */
public class Point {

    @PackAttribute(seqNo = 2000)
    public float x;

    @PackAttribute(seqNo = 2100)
    public float y;
}
