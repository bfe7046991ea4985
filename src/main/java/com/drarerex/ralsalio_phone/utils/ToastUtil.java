package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Toast 工具，转到主线程后交给 com.brivanex.ralsalio_phone.ToastUtil 显示（共用一个 Toast）
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, final String message) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            com.brivanex.ralsalio_phone.ToastUtil.showShortToast(appContext, message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    com.brivanex.ralsalio_phone.ToastUtil.showShortToast(appContext, message);
                }
            });
        }
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showText(Context context, String message) {
        show(context, message);
    }
}
