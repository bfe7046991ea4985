package com.drarerex.ralsalio.v3.bean;

/**
 * JPush custom message: id of the message (acknowledged through ackMessages), type (1 = video
 * call invitation) and the meeting content.
 */
public class JPushResult {

    private String id;
    private int type;
    private ContentBean content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }
}
