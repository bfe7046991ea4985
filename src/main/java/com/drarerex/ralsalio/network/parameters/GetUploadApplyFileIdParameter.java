/*
 * Describes a file for an upload-apply request: its group, page index, name, MD5, total size and
 * chunk size.
 */
package com.drarerex.ralsalio.network.parameters;

public class GetUploadApplyFileIdParameter {
    private String groupSysId;
    /**
     * An int that defaults to 0 when not set.
     */
    private int pageIndex;
    private String fileName;
    /**
     * setMd5 names its argument MD5 and toString labels this field MD5, but the value is stored in
     * md5.
     */
    private String md5;
    /**
     * size and chunkSize are independent longs; nothing here checks that the chunk size is
     * positive or no larger than size.
     */
    private long size;
    private long chunkSize;

    public long getChunkSize() {
        return chunkSize;
    }

    public String getFileName() {
        return fileName;
    }

    public String getGroupSysId() {
        return groupSysId;
    }

    public String getMd5() {
        return md5;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getSize() {
        return size;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setGroupSysId(String groupSysId) {
        this.groupSysId = groupSysId;
    }

    public void setMd5(String MD5) {
        this.md5 = MD5;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "GetUploadApplyFileIdParameter{" +
                "groupSysId='" + groupSysId + '\'' +
                ", pageIndex=" + pageIndex +
                ", fileName='" + fileName + '\'' +
                ", MD5='" + md5 + '\'' +
                ", size=" + size +
                ", chunkSize=" + chunkSize +
                '}';
    }
}
