/*
 * Formats an epoch-millisecond time with a given SimpleDateFormat pattern, using the default
 * locale and time zone.
 */
package com.ralsalio.filebroswer.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formatDate(String dataFormat, long dateTaken) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dataFormat);
        return simpleDateFormat.format(new Date(dateTaken));
    }
}
