package com.drarerex.ralsalio.eventbus;

/**
 * Posted after a login that was started from a web invitation, carrying the meeting to join.
 */
public class JoinMeetingFromWebEvent {
    private String meetingId;
    private String meetingPwd;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingPwd() {
        return meetingPwd;
    }

    public void setMeetingPwd(String meetingPwd) {
        this.meetingPwd = meetingPwd;
    }
}
