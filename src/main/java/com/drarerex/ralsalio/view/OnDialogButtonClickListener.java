package com.drarerex.ralsalio.view;

/**
 * Button callbacks of ConfirmDialog and WarningDialog.
 */
public interface OnDialogButtonClickListener {
    void onCancel();

    void onConfirm();
}
