/*
 * Gives five level methods that pass each message, with the fixed tag "wj", to the matching print
 * method. Each print method has an empty body, so no call here writes anything.
 */
package com.drarerex.ralsalio_phone.utils;

public class LogUtil {

    private static final String TAG = "wj";
    public static void verbose(String message) {
        printVerbose(TAG, message);
    }

    public static void debug(String message) {
        printDebug(TAG, message);
    }

    public static void info(String message) {
        printInfo(TAG, message);
    }

    public static void warn(String message) {
        printWarn(TAG, message);
    }

    public static void error(String message) {
        printError(TAG, message);
    }


    /**
     * The tagged print methods can also be called directly with another tag, and their bodies are
     * empty as well.
     */
    public static void printVerbose(String tag, String message) {
    }

    public static void printDebug(String tag, String message) {
    }

    public static void printInfo(String tag, String message) {
    }

    public static void printWarn(String tag, String message) {
    }

    public static void printError(String tag, String message) {
    }
}
