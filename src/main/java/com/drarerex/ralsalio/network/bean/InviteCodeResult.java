/*
 * Pairs an invitation code with the meeting id it belongs to; the id is an int here while
 * AttendInfoResult keeps meetingId as a string, so moving it between them needs a conversion.
 */
package com.drarerex.ralsalio.network.bean;

public class InviteCodeResult {

    private String invitationCode;
    private int meetingId;

    public String getInvitationCode() {
        return invitationCode;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public String toString() {
        return "InviteCodeResult{" +
                "meetingId=" + meetingId +
                ", invitationCode='" + invitationCode + '\'' +
                '}';
    }
}
