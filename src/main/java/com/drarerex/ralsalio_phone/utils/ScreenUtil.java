package com.drarerex.ralsalio_phone.utils;

import android.content.Context;

public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dip) {
        return dpToPx(context, dip);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
