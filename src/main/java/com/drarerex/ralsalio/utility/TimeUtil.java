/*
 * Formats second counts as clock-style durations, formats the current time as HH:mm or as a
 * compact timestamp, and pads numbers to two digits. The two current-time formatters share one
 * SimpleDateFormat, setting its pattern just before each use.
 */
package com.drarerex.ralsalio.utility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil
{
    /**
     * SimpleDateFormat is mutable and not thread-safe. Its two users are static synchronized
     * methods, so each pattern change and the format call after it run under the class lock.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat();

    /**
     * duration is in seconds. Whole days are split off only from 48 hours up: 200000 gives days =
     * 2, and the remaining 27200 s recurse to 07:33:20, so the result is "2d 07:33:20". From 24 to
     * 47 hours everything stays in the hour field, e.g. 108000 gives 30:00:00.
     */
    public static String formatDuration(long duration)
    {
        if (duration <= 0L)
        {
            return "00:00:00";
        }
        else
        {
            long minutes = duration / 60L;
            long seconds;

            // Under an hour the hour field is fixed at 00, so 125 gives 00:02:05.
            if (minutes < 60L)
            {
                seconds = duration % 60L;
                minutes = minutes % 60L;
                return "00:" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            }

            long hours = minutes / 60L;

            if (hours > 24L)
            {
                long days = hours / 24L;

                if (days > 1L)
                    return days + "d " + formatDuration(duration - 24L * days * 60L * 60L);
            }

            minutes = minutes % 60L;
            // Seconds left after the whole hours and minutes: 3725 gives 1 h, then 2 min, then
            // 3725 - 3600 - 120 = 5 s.
            seconds = duration - 3600L * hours - 60L * minutes;
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
    }

    public static synchronized String formatCurrentTime(){
        String pattern="HH:mm";
        dateFormat.applyPattern(pattern);
        return dateFormat.format(new Date());
    }

    /**
     * yyMMddHHmmssSSS
     */
    public static synchronized String formatCurrentTimestamp(){
        String pattern="yyMMddHHmmssSSS";
        dateFormat.applyPattern(pattern);
        return dateFormat.format(new Date());
    }

    /**
     * Like formatDuration but with no day prefix. It drops the hour field under an hour (125 gives
     * 02:05) and returns the fixed cap 99:59:59 from 100 hours up.
     */
    public static String formatShortDuration(long duration)
    {
        if (duration <= 0L)
        {
            return "00:00";

        }
        else
        {
            long seconds;
            long hours;
            long minutes = duration / 60L;
            if (minutes < 60L)
            {
                seconds = duration % 60L;
                minutes = minutes % 60L;
                return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            }

            hours = minutes / 60L;
            minutes = minutes % 60L;
            if (hours > 99L)
                return "99:59:59";
            else
                return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(duration - 3600L * hours - 60L * minutes);

        }
    }

    /**
     * Only 0 to 9 get a leading zero: 7 gives 07, while 123 and -5 stay 123 and -5.
     */
    public static String padTwoDigits(long value)
    {
        return value >= 0L && value < 10L ? "0" + Long.toString(value) : "" + value;
    }
}
