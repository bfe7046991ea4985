/*
 * Describes one existing meeting on the timeline: a start and end time in float hours, an int
 * state, and start and end Y positions. ChooseTimeBean reads the end time of its ceil and the
 * start time of its floor as bounds for a dragged selection. The natural ordering sorts by start
 * time, so Collections.sort puts a list in chronological order. The setters accept any values, and
 * nothing here derives the Y positions from the times.
 */
package com.drarerex.ralsalio.v3.bean;

import androidx.annotation.NonNull;

public class MeetingStatus implements Comparable<MeetingStatus> {
    private float startTime;
    private float endTime;
    /**
     * A bare int code; its values are not defined here.
     */
    private int state;
    /**
     * Stored independently of the times, so a caller that changes a time must update startY and
     * endY too.
     */
    private float startY;
    private float endY;

    public float getEndTime() {
        return endTime;
    }

    public float getEndY() {
        return endY;
    }

    public float getStartTime() {
        return startTime;
    }

    public float getStartY() {
        return startY;
    }

    public int getState() {
        return state;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "MeetingStatus{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", state=" + state +
                ", startY=" + startY +
                ", endY=" + endY +
                '}';
    }

    /**
     * Orders by startTime only. Equal start times compare as 0, so a stable sort keeps their
     * list order.
     */
    @Override
    public int compareTo(@NonNull MeetingStatus o) {
        return Float.compare(this.startTime, o.getStartTime());
    }
}
