/*
 * Callbacks through which JoinMeetingPresenterV3 reports join success, password errors and
 * authentication failures.
 */
package com.drarerex.ralsalio.v3.presenter;

public interface JoinMeetingViewV3 {
    void onPasswordError();

    void onJoinSucceeded(String meetingId);

    void onAuthFailed();
}
