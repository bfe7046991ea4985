/*
 * Measures the gap between two date-time strings parsed with the same pattern and reduces it to a
 * count of whole days. A partial day with at least one hour or minute rounds up to 1. The helpers
 * based on the current time format now with the pattern and pass it as the start.
 */
package com.drarerex.ralsalio_phone.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 计算两个时间差
     */
    public static long getTimeDiff(String startTime, String endTime,String format) {
        // Returns -1 only for a missing end time. An unparseable start or end returns 0, and a
        // null start or format throws instead.
        if (endTime == null || endTime.isEmpty()) {
            return -1;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        long from = 0;
        long to = 0;
        try {
            from = simpleDateFormat.parse(startTime).getTime();
            to = simpleDateFormat.parse(endTime).getTime();
            long days = (to - from) / (1000 * 60 * 60 * 24);//从开始时间计算到结束时间
            long hours = (to - from) % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
            long minutes = (to - from) % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) / (1000 * 60);
            long second = (to - from) % (1000 * 60 * 60 * 24) % (1000 * 60 * 60) % (1000 * 60) / 1000;
            LogUtil.info("时间相差：" + days + "天" + hours + "小时" + minutes + "分钟" + second + "秒。");
            // Example: 1 day 5 hours gives 1, 3 hours gives 1 and 40 seconds gives 0. An end
            // before the start gives negative or zero parts and falls through to 0.
            if (days >= 1) {
                return days;
            } else if (days == 0 && (hours > 0 || minutes > 0)) {
                return 1;
            }
            return 0;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getDiffFromNow(String endTime){
        return getDiffFromNowWithFormat(endTime,"yyyy-MM-dd HH:mm:ss");
    }

    public static long getDiffFromNowWithFormat(String endTime,String format ){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // Formatting now with the same pattern drops any precision the pattern lacks, such as
        // seconds when the pattern stops at minutes.
        String currentTime = simpleDateFormat.format(new Date());
        return  getTimeDiff(currentTime,endTime,format);
    }
}
