/*
 * Holds a clip group's settings (version, last update time, device width and height, owner,
 * password) and converts them to and from ClipGroupMetaData. The isSave2Vpd flag is not part of
 * ClipGroupMetaData, so it lives only in this object and its clones; one built from
 * ClipGroupMetaData starts with it false.
 */
package com.drarerex.ralsalio.model.bean;

import com.lorrito.datalayer.share.ClipGroupMetaData;

public class MetaData {
    private int version;
    /**
     * Filled from System.currentTimeMillis for new groups, so milliseconds since the epoch.
     */
    private long lastUpdateDateSecMS;
    private float width;
    private float height;
    private String ownerName;
    private String password;
    private boolean isSave2Vpd; // 保存或导入Vpd

    /**
     * Version is narrowed with an int cast and the device sizes with a float cast.
     */
    public MetaData(ClipGroupMetaData clipGroupMetaData){
        this.version = (int)clipGroupMetaData.version;
        this.lastUpdateDateSecMS = clipGroupMetaData.lastUpdateTime;
        this.width = (float) clipGroupMetaData.deviceWidth;
        this.height = (float) clipGroupMetaData.deviceHeight;
        this.ownerName = clipGroupMetaData.owner;
        this.password = clipGroupMetaData.password;
    }

    /**
     * Defaults for a new group: version 1, the current time, and empty owner and password.
     */
    public MetaData(float width, float height){
        this.version = 1;
        this.lastUpdateDateSecMS = System.currentTimeMillis();
        this.width = width;
        this.height = height;
        this.ownerName = "";
        this.password = "";
    }

    /**
     * Does not carry isSave2Vpd, so that flag is lost when data leaves through ClipGroupMetaData.
     */
    public ClipGroupMetaData getClipGroupMetaData(){
        ClipGroupMetaData clipGroupMetaData = new ClipGroupMetaData();
        clipGroupMetaData.deviceHeight = height;
        clipGroupMetaData.deviceWidth = width;
        clipGroupMetaData.version = version;
        clipGroupMetaData.owner = ownerName;
        clipGroupMetaData.password = password;
        clipGroupMetaData.lastUpdateTime = lastUpdateDateSecMS;
        return clipGroupMetaData;
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }

    public boolean isSave2Vpd() {
        return isSave2Vpd;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLastUpdateDateSecMS(long lastUpdateDateSecMS) {
        this.lastUpdateDateSecMS = lastUpdateDateSecMS;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSave2Vpd(boolean save2Vpd) {
        isSave2Vpd = save2Vpd;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "MetaData{" +
                "version=" + version +
                ", lastUpdateDateSecMS=" + lastUpdateDateSecMS +
                ", width=" + width +
                ", height=" + height +
                ", ownerName='" + ownerName + '\'' +
                ", password='" + password + '\'' +
                ", isSave2Vpd=" + isSave2Vpd +
                '}';
    }

    @Override
    public MetaData clone() {
        // Built through the width/height constructor, then every field, isSave2Vpd included, is
        // overwritten from this object.
        MetaData metaData = new MetaData(width,height);
        metaData.version = this.version;
        metaData.lastUpdateDateSecMS = this.lastUpdateDateSecMS;
        metaData.width = this.width;
        metaData.height = this.height;
        metaData.ownerName = this.ownerName;
        metaData.password = this.password;
        metaData.isSave2Vpd = this.isSave2Vpd;
        return metaData;
    }
}
