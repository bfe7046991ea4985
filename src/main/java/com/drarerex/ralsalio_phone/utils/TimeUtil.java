package com.drarerex.ralsalio_phone.utils;

import android.content.Context;

public class TimeUtil {

    /**
     * 毫秒时长格式化为 HH:mm:ss（见 com.drarerex.ralsalio.utility.TimeUtil）
     */
    public static String formatDuration(Context context, long millis) {
        return com.drarerex.ralsalio.utility.TimeUtil.formatDuration(millis / 1000);
    }
}
