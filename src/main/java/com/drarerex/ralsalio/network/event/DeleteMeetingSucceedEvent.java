/*
 * Event holding one meeting-time string, which is filled in through its setter and shown by
 * toString.
 */
package com.drarerex.ralsalio.network.event;

/**
 * 刪除会议成功
 */

public class DeleteMeetingSucceedEvent {
    /**
     * Null until setDeleteMeetingTime is called, because no constructor assigns it; toString then
     * prints deleteMeetingTime='null'.
     */
    private String deleteMeetingTime;

    public String getDeleteMeetingTime() {
        return deleteMeetingTime;
    }

    public void setDeleteMeetingTime(String deleteMeetingTime) {
        this.deleteMeetingTime = deleteMeetingTime;
    }

    @Override
    public String toString() {
        return "DeleteMeetingSucceedEvent{" +
                "deleteMeetingTime='" + deleteMeetingTime + '\'' +
                '}';
    }
}
