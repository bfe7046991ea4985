package com.drarerex.ralsalio_phone.utils;

import java.util.Locale;

public class LocaleUtil {

    /**
     * 当前语言，如 zh、en
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 当前语言-地区，小写，如 zh-cn、en-us
     */
    public static String getLocale() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return (country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country).toLowerCase(Locale.ROOT);
    }
}
