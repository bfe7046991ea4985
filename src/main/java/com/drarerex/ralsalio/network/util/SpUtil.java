/*
 * Persists typed values in a single SharedPreferences file named "config", through static getters
 * and setters. The preferences handle is created on the first call from the application context
 * and cached in a static field, so every later call reuses it. Writes go through apply(), which
 * updates the in-memory values at once and saves them to disk in the background.
 */
package com.drarerex.ralsalio.network.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    /**
     * Null until the first getPrefs call; after that it is shared by all callers for the life of
     * the process.
     */
    private static SharedPreferences prefs;

    /**
     * Stores false under the key rather than removing it, so later reads return false and not the
     * caller's default.
     */
    public static void resetBoolean(Context context, String str) {
        putBoolean2(context, str, false);
    }

    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        return getPrefs(context.getApplicationContext()).getBoolean(key, defValue);
    }

    public static int getInt2(Context context, String str, int defValue) {
        return getPrefs(context.getApplicationContext()).getInt(str, defValue);
    }

    public static long getLong2(Context context, String str) {
        return getLongWithDefault(context, str, 0);
    }

    /**
     * The int default is widened to long, so only defaults within int range can be expressed here.
     */
    public static long getLongWithDefault(Context context, String str, int defValue) {
        return getPrefs(context.getApplicationContext()).getLong(str, defValue);
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE. Every caller passes the application context, so the
            // cached handle does not hold on to a short-lived Activity.
            prefs = context.getSharedPreferences("config", 0);
        }
        return prefs;
    }

    public static String getString2(Context context, String key, String defValue) {
        return getPrefs(context.getApplicationContext()).getString(key, defValue);
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        getPrefs(context.getApplicationContext()).edit().putBoolean(key, value).apply();
    }

    public static void putInt2(Context context, String str, int i) {
        getPrefs(context.getApplicationContext()).edit().putInt(str, i).apply();
    }

    public static void putLong2(Context context, String str, long value) {
        getPrefs(context.getApplicationContext()).edit().putLong(str, value).apply();
    }

    public static void putString2(Context context, String key, String value) {
        getPrefs(context.getApplicationContext()).edit().putString(key, value).apply();
    }
}
