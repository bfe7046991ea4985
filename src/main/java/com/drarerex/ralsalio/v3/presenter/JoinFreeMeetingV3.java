/*
 * Callbacks a view implements for JoinFreeMeetingPresenterV3 outcomes.
 */
package com.drarerex.ralsalio.v3.presenter;

public interface JoinFreeMeetingV3 {
    void onJoinSucceeded();
    void onAuthFailed();
    void onMeetingReady();
}
