/*
 * Metadata for a clip group: a version, the last update time, the device width and height, an
 * owner and a password. Each field carries a PackAttribute sequence number for the binPack
 * serializer, and the numbers are spaced 100 apart from 2000 to 2500.
 * cloneToClipGroupMetaDataWithThumbs copies these six values into a ClipGroupMetaDataWithThumbs.
 * toString prints all six.
 */
package com.lorrito.datalayer.share;

import com.lorrito.datalayer.binPack.PackAttribute;

public class ClipGroupMetaData {

    @PackAttribute(seqNo = 2000)
    public long version;

    /**
     * 类对象最后更新的时间戳.
     */
    @PackAttribute(seqNo = 2100)
    public long lastUpdateTime;

    @PackAttribute(seqNo = 2200)
    public double deviceWidth;

    @PackAttribute(seqNo = 2300)
    public double deviceHeight;

    @PackAttribute(seqNo = 2400)
    public String owner;

    @PackAttribute(seqNo = 2500)
    public String password;


    /**
     * Copies the six fields one by one. String fields share the same String references, and any
     * other fields of the new object keep their defaults. A field added to this class has to be
     * added here too, or it will not be carried over.
     */
    public ClipGroupMetaDataWithThumbs cloneToClipGroupMetaDataWithThumbs() {
        ClipGroupMetaDataWithThumbs cmdThumbs = new ClipGroupMetaDataWithThumbs();

        cmdThumbs.deviceHeight = deviceHeight;
        cmdThumbs.deviceWidth = deviceWidth;
        cmdThumbs.version = version;
        cmdThumbs.lastUpdateTime = lastUpdateTime;
        cmdThumbs.owner = owner;
        cmdThumbs.password = password;

        return cmdThumbs;
    }

    @Override
    public String toString() {
        return "ClipGroupMetaData{" +
                "version=" + version +
                ", lastUpdateTime=" + lastUpdateTime +
                ", deviceWidth=" + deviceWidth +
                ", deviceHeight=" + deviceHeight +
                ", owner='" + owner + '\'' +
                ", password='" + password + '\'' +
                '}';
    }
}
