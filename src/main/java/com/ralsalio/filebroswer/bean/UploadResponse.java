/*
 * Holds an md5 string and a long request id; toString labels the id request_id and quotes the md5,
 * so an unset md5 prints as 'null'.
 */
package com.ralsalio.filebroswer.bean;

public class UploadResponse {

    private String md5;
    private long requestId;


    public String getMd5() {
        return md5;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "UploadResponse{" +
                "md5='" + md5 + '\'' +
                ", request_id=" + requestId +
                '}';
    }
}
