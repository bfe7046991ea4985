/*
 * Builds and shows a confirm dialog with a fixed positive button and an optional negative button,
 * and passes each click to a listener supplied by the caller before dismissing. Nothing is shown
 * when the context is null or the title is empty.
 */
package com.drarerex.ralsalio_phone.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogUtil {

    /**
     * Callback run when the positive button is tapped, before the dialog is dismissed.
     */
    public interface OnPositiveLisener {
        void onPositiveClick();
    }

    /**
     * Callback for the negative button; it is only wired up when needCancel is true.
     */
    interface OnNegativeLisener {
        void onNegativeClick();
    }

    /**
     * The title is required, and the message is added only when it is non-empty. needCancel adds
     * the negative button, and the listeners may be null.
     */
    public static void showConfirmDialog(Context context, String title, String message, boolean needCancel, boolean cancelable, OnPositiveLisener positiveLisener, OnNegativeLisener negativeLisener) {
        if (context != null && !TextUtils.isEmpty(title)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener runs first, then the dialog is dismissed, so the
                            // listener still sees it showing.
                            if (positiveLisener != null) {
                                positiveLisener.onPositiveClick();
                            }
                            dialog.dismiss();
                        }
                    });
            if (needCancel) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeLisener != null) {
                            negativeLisener.onNegativeClick();
                        }
                        dialog.dismiss();
                    }
                });
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            Dialog dialog = builder.create();
            dialog.show();
            // When cancelable is false, setCancelable(false) is applied after show(), so back presses
            // and outside taps no longer close the dialog.
            if (!cancelable) {
                dialog.setCancelable(false);
            }
        }
    }
}
