package com.brivanex.ralsalio_phone;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast util
 */
public class ToastUtil {

    private static Toast toast;

    private ToastUtil() {
        /* Do nothing */
    }


    /**
     * Cancel toast
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Show long toast
     *
     * @param context the context
     * @param message the message
     */
    public static void showLongToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        } else {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(message);
            toast.show();
        }

    }

    /**
     * Show short toast
     *
     * @param context the context
     * @param message the message
     */
    public static void showShortToast(Context context, String message) {
        if (toast == null) {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Does nothing.
     *
     * @param message the message
     */
    public static void logMessage(String message) {
    }
}
