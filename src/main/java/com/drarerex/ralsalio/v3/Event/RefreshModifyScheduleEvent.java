/*
 * Event that carries one meeting date string, set after construction with the setter. Its toString
 * prints that date inside the class name and braces.
 */
package com.drarerex.ralsalio.v3.Event;

public class RefreshModifyScheduleEvent {
    private String meetingDate;

    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    @Override
    public String toString() {
        return "RefreshModifyScheduleEvent{" +
                "meetingDate='" + meetingDate + '\'' +
                '}';
    }
}
