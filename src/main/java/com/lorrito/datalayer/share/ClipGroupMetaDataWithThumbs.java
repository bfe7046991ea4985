package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * The .vpd header: the group metadata followed by the thumbnails. With empty owner and password
 * the thumb count sits at file offset 44.
 */
public class ClipGroupMetaDataWithThumbs extends ClipGroupMetaData {

    @PackAttribute(seqNo = 2600)
    public List<Thumb> thumbs = new ArrayList<>();
}
