package com.drarerex.ralsalio.network.parameters;

import java.util.Arrays;

/**
 * getBytes and setBytes share the array itself, so later writes to it change this request.
 */
public class UploadFileRequest {
    private String fileId;
    private String chunk;
    private byte[] bytes;

    //getter method is used to get field values of a class.
    public byte[] getBytes() { return this.bytes; }
    public String getChunk() { return this.chunk; }
    public String getFileId() { return this.fileId; }

    //setter method is used to set field values of a class.
    public void setBytes(byte[] value) { this.bytes = value; }
    public void setChunk(String value) { this.chunk = value; }
    public void setFileId(String value) { this.fileId = value; }

    /**
     * Arrays.toString writes out every byte, so the string grows with the chunk.
     */
    @Override
    public String toString() {
        return "UploadFileRequest{" +
                "fileId='" + fileId + '\'' +
                ", chunk='" + chunk + '\'' +
                ", bytes=" + Arrays.toString(bytes) +
                '}';
    }
}
