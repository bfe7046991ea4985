package com.drarerex.ralsalio.network.parameters;

import okhttp3.MultipartBody;

/**
 * Has the same fileId and chunk as UploadFileRequest, but the payload is an OkHttp
 * MultipartBody.Part built by the caller instead of raw bytes.
 */
public class UploadFileRequestParameter {
    private String fileId;
    private String chunk;
    private MultipartBody.Part part;

    //getter method is used to get field values of a class.
    public String getChunk() { return this.chunk; }
    public String getFileId() { return this.fileId; }
    public MultipartBody.Part getPart() { return this.part; }

    //setter method is used to set field values of a class.
    public void setChunk(String value) { this.chunk = value; }
    public void setFileId(String value) { this.fileId = value; }
    public void setPart(MultipartBody.Part value) { this.part = value; }

    @Override
    public String toString() {
        return "UploadFileRequestParameter{" +
                "fileId='" + fileId + '\'' +
                ", chunk='" + chunk + '\'' +
                ", part=" + part +
                '}';
    }
}
