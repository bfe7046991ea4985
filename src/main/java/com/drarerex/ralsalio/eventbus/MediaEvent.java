/*
 * Mutable holder of a media type code, a state code and a pause image path. With no argument
 * constructor, the fields start as zero, zero and null until the setters fill them. toString
 * prints all three.
 */
package com.drarerex.ralsalio.eventbus;

public class MediaEvent {
    private int type;
    private int state;
    private String pauseImgPath;


    public String getPauseImgPath() {
        return pauseImgPath;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public void setPauseImgPath(String pauseImgPath) {
        this.pauseImgPath = pauseImgPath;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MediaEvent{" +
                "type=" + type +
                ", state=" + state +
                ", pauseImgPath='" + pauseImgPath + '\'' +
                '}';
    }
}
