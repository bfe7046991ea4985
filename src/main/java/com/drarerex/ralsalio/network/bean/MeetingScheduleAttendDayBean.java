package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class MeetingScheduleAttendDayBean {

    private List<String> attendDays;

    public List<String> getAttendDays() {
        return attendDays;
    }

    public void setAttendDays(List<String> attendDays) {
        this.attendDays = attendDays;
    }

    @Override
    public String toString() {
        return "MeetingScheduleAttendDayBean{" +
            "attendDays=" + attendDays +
            '}';
    }
}
