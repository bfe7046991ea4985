/*
 * Callbacks through which JoinVideoMeetingPresenterV3 reports join errors, success, meeting data
 * and expired logins.
 */
package com.drarerex.ralsalio.v3.presenter;

import com.drarerex.ralsalio.network.bean.MeetingInfo;

public interface JoinVideoMeetingV3 {

    void showError(String errorMsg);
    void onJoinSucceeded();
    void onMeetingInfoReady(MeetingInfo meetingInfo);
    void onLoginRequired();

}
