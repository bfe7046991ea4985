/*
 * Static wrappers over one SharedPreferences file named config, opened with mode 0 (private), for
 * reading and writing booleans, ints, longs and strings by key. Every accessor goes through
 * getPreferences with the application context. Writes use apply, so they are committed
 * asynchronously.
 */
package com.brivanex.update.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    /**
     * Cached for the life of the process: the first caller's context creates it, and later calls
     * reuse it whatever context they pass.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("config", 0);
        }
        return preferences;
    }

    public static boolean getBoolean4(Context context, String key, boolean value) {
        return getPreferences(context.getApplicationContext()).getBoolean(key, value);
    }

    public static int getInt4(Context context, String key, int defaultValue) {
        return getPreferences(context.getApplicationContext()).getInt(key, defaultValue);
    }

    public static long getLong6(Context context, String key) {
        // Delegates with a default of 0, so a missing key reads as 0.
        return getLong5(context, key, 0);
    }

    public static long getLong5(Context context, String key, int defaultValue) {
        return getPreferences(context.getApplicationContext()).getLong(key, defaultValue);
    }

    public static String getString5(Context context, String key, String defaultValue) {
        return getPreferences(context.getApplicationContext()).getString(key, defaultValue);
    }

    public static void clearBoolean(Context context, String key) {
        // Clearing stores false rather than removing the key, so later reads return false even
        // when the caller passes a true default.
        putBoolean4(context, key, false);
    }

    public static void putBoolean4(Context context, String key, boolean value) {
        getPreferences(context.getApplicationContext()).edit().putBoolean(key, value).apply();
    }

    public static void putInt4(Context context, String key, int value) {
        getPreferences(context.getApplicationContext()).edit().putInt(key, value).apply();
    }

    public static void putLong4(Context context, String key, long value) {
        getPreferences(context.getApplicationContext()).edit().putLong(key, value).apply();
    }

    public static void putString4(Context context, String key, String value) {
        getPreferences(context.getApplicationContext()).edit().putString(key, value).apply();
    }
}
