/*
 * Carries the String id of the meeting to leave; toString prints it.
 */
package com.drarerex.ralsalio.network.parameters;

public class ExitMeetingParameter {

    private String meetingId;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    @Override
    public String toString() {
        return "ExitMeetingParameter{" +
                "meetingId='" + meetingId + '\'' +
                '}';
    }
}
