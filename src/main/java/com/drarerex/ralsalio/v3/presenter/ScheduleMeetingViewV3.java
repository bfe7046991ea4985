package com.drarerex.ralsalio.v3.presenter;

import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;

/**
 * Callbacks from ScheduleMeetingPresenter, delivered on the Android main thread.
 */
public interface ScheduleMeetingViewV3 {
    void showMessage(String msg);

    /**
     * The new time clashes with lastMeeting; confirming schedules parameter anyway.
     */
    void showScheduleProgress(String lastMeeting, AttendMeetingParameter parameter);

    void showScheduleError(String errorCode, String errorMsg);

    void showScheduleSuccess(AttendMeetingParameter parameter);
}
