/*
 * Reads and writes single boolean, int, long and string values in one SharedPreferences file named
 * "config", opened in private mode. The file is opened through the application context on first
 * use and kept in a static field that every method reuses afterwards. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * description: SharedPreferences 工具类
 */

public class SpUtil {

    /**
     * Null until the first call; each method then assigns it the same cached instance again.
     */
    private static SharedPreferences preferences;

    public static boolean getBoolean3(Context context, String constant, boolean defaultValue) {
        preferences = getPreferences(context.getApplicationContext());
        return preferences.getBoolean(constant, defaultValue);
    }

    public static int getInt3(Context context, String constant, int defaultValue) {
        preferences = getPreferences(context.getApplicationContext());
        return preferences.getInt(constant, defaultValue);
    }


    public static long getLong4(Context context, String constant) {
        // A missing key reads as 0.
        return getLong3(context, constant, 0);
    }


    /**
     * The int default widens to long, so a default beyond the int range cannot be given here.
     */
    public static long getLong3(Context context, String constant, int defaultValue) {
        preferences = getPreferences(context.getApplicationContext());
        return preferences.getLong(constant, defaultValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            // The file is opened only once; contexts passed later are ignored because the field is
            // no longer null.
            preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static String getString3(Context context, String constant, String defaultValue) {
        preferences = getPreferences(context.getApplicationContext());
        return preferences.getString(constant, defaultValue);
    }


    public static void resetBoolean(Context context, String constant) {
        // Stores false under the key rather than removing it, so later reads ignore their default.
        putBoolean3(context, constant, false);
    }

    public static void putBoolean3(Context context, String constant, boolean isChecked) {
        preferences = getPreferences(context.getApplicationContext());
        preferences.edit().putBoolean(constant, isChecked).apply();
    }

    public static void putInt3(Context context, String constant, int value) {
        preferences = getPreferences(context.getApplicationContext());
        preferences.edit().putInt(constant, value).apply();
    }


    public static void putLong3(Context context, String constant, long time) {
        preferences = getPreferences(context.getApplicationContext());
        preferences.edit().putLong(constant, time).apply();
    }

    public static void putString3(Context context, String constant, String message) {
        preferences = getPreferences(context.getApplicationContext());
        preferences.edit().putString(constant, message).apply();
    }
}
