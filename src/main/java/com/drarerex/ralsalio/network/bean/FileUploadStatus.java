package com.drarerex.ralsalio.network.bean;

/**
 * state "2" = ready; any other value means still converting.
 */
public class FileUploadStatus {

    private String state;
    private String url;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "FileUploadStatus{" +
            "state='" + state + '\'' +
            ", url='" + url + '\'' +
            '}';
    }
}
