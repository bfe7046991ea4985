package com.drarerex.ralsalio_phone.db;

/**
 * 入会历史记录，会议号为主键
 */
public class HistoryMeetingId {
    private String meetingId;
    private long time;

    public HistoryMeetingId(String meetingId, long time) {
        this.meetingId = meetingId;
        this.time = time;
    }

    public HistoryMeetingId() {
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
