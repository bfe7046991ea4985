package com.drarerex.ralsalio.v3.presenter;

import com.drarerex.ralsalio.network.v3.AttendMeetingParameter;

/**
 * Callbacks from ScheduleMeetingPresenter, delivered on the Android main thread.
 */
public interface ScheduleMeetingViewV3 {
    void onScheduleMeetingError(String errorCode, AttendMeetingParameter parameter);

    void onScheduleMeetingFailed(String errorCode, String errorMsg);

    void onMeetingError(String errorCode);

    void onScheduleMeetingSuccess(AttendMeetingParameter parameter);
}
