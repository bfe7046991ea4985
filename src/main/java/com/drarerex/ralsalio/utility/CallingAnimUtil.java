/*
 * Shows and dismisses a single calling dialog through a lazily created singleton.
 */
package com.drarerex.ralsalio.utility;

import android.content.Context;

import com.drarerex.ralsalio.dialog.CallingDialog;

/**
 * Holds one shared calling dialog. It is built again with the context of each showDialog call
 * that finds it not showing.
 */
public class CallingAnimUtil {
    private static CallingAnimUtil instance;
    private static CallingDialog dialog;

    private CallingAnimUtil() {
    }

    /**
     * Lazy creation uses a check, then a lock, then a second check, so the lock is taken only
     * while instance is still null.
     */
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
     * showDialog must run first; before that dialog is null and this call throws
     * NullPointerException.
     */
    public void dismissDialog() {
        dialog.dismiss();
    }

    public void showDialog(Context context) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // A dismissed dialog is never shown again; a new one is built with the context of the
        // current call.
        if (dialog == null || !dialog.isShowing()) {
            synchronized (CallingAnimUtil.class) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new CallingDialog(context);
                }
            }
        }
        // show() runs outside the lock on whichever dialog is current at that moment.
        dialog.show();
    }
}
