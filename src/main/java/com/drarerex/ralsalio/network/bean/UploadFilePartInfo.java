package com.drarerex.ralsalio.network.bean;

public class UploadFilePartInfo {

    private long startIndex;
    private long endIndex;
    private long chunkSize;
    private String fileId;
    private int chunk;

    public long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getChunk() {
        return chunk;
    }

    public void setChunk(int chunk) {
        this.chunk = chunk;
    }

    @Override
    public String toString() {
        return "UploadFilePartInfo{" +
            "startIndex=" + startIndex +
            ", endIndex=" + endIndex +
            ", chunkSize=" + chunkSize +
            ", fileId='" + fileId + '\'' +
            ", chunk=" + chunk +
            '}';
    }
}
