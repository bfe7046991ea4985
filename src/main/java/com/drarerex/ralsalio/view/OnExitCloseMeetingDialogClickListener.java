package com.drarerex.ralsalio.view;

/**
 * Button callbacks of ExitCloseMeetingDialog.
 */
public interface OnExitCloseMeetingDialogClickListener {
    void onCancel();

    void onExitMeeting();

    void onCloseMeeting();
}
