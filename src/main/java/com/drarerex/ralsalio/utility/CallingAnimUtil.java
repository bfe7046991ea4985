package com.drarerex.ralsalio.utility;

import android.content.Context;

import com.drarerex.ralsalio.dialog.CallingDialog;

/**
 * Holds one shared calling dialog. It is built with the context of the first showDialog call and
 * reused after that.
 */
public class CallingAnimUtil {
    private static CallingAnimUtil instance;
    private static CallingDialog dialog;

    private CallingAnimUtil() {
    }

    public static CallingAnimUtil getInstance() {
        if (instance == null) {
            synchronized (CallingAnimUtil.class) {
                if (instance == null) {
                    instance = new CallingAnimUtil();
                }
            }
        }
        return instance;
    }

    /**
     * showDialog must have been called first; while dialog is still null this throws
     * NullPointerException.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog(Context context) {
        // A dialog that is already showing is left alone, so repeated calls do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            synchronized (CallingAnimUtil.class) {
                if (dialog == null) {
                    dialog = new CallingDialog(context);
                }
            }
        }
        dialog.show();
    }
}
