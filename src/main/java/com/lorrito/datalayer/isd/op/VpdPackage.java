package com.lorrito.datalayer.isd.op;

import com.lorrito.datalayer.share.ClipGroupMetaData;
import com.lorrito.datalayer.share.Guid;

/**
 * Content of a .vpd file; read and written by VpdAccessor.
 */
public class VpdPackage {

    public ClipGroupMetaData meta;

    public Guid groupId;

    public String name;

    public Guid activeClipId;

    private ClipDataProvider clipData;

    public ClipDataProvider getClipData() {
        return clipData;
    }

    public void setClipData(ClipDataProvider clipData) {
        this.clipData = clipData;
    }
}
