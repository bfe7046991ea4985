package com.drarerex.ralsalio.network.bean;

/**
 * state "0","1","2" = converting, "3","4" = done, "-1".."-5" = failed.
 */
public class UploadFileInfo {

    private String state;
    private String[] thumbs;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String[] getThumbs() {
        return thumbs;
    }

    public void setThumbs(String[] thumbs) {
        this.thumbs = thumbs;
    }

    @Override
    public String toString() {
        return "UploadFileInfo{" +
            "state='" + state + '\'' +
            ", thumbs=" + java.util.Arrays.toString(thumbs) +
            '}';
    }
}
