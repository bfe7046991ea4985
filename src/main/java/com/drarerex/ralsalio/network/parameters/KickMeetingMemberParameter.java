/*
 * Names a meeting and the user to remove from it, both as String ids; toString prints both.
 */
package com.drarerex.ralsalio.network.parameters;

public class KickMeetingMemberParameter {

    private String meetingId;
    private String userId;

    public String getMeetingId() {
        return meetingId;
    }

    public String getUserId() {
        return userId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "KickMeetingMemberParameter{" +
                "meetingId='" + meetingId + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }
}
