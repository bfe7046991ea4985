package com.drarerex.ralsalio.network.bean;

public class UploadApplyFileId {

    private String fileId;
    private boolean exist;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public String toString() {
        return "UploadApplyFileId{" +
            "fileId='" + fileId + '\'' +
            ", exist=" + exist +
            '}';
    }
}
