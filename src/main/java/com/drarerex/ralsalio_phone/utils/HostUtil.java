/*
 * Builds the sign-in service endpoints. Each method appends a fixed action name to the sign path,
 * and the sign path is appended to the host chosen by the debug flag.
 */
package com.drarerex.ralsalio_phone.utils;

public class HostUtil {

    private static final String DEFAULT_HOST_URL = "https://sign-server.example/";
    private static final String HOST_URL = "https://sign-server.example/";

    private HostUtil() {

    }

    //debug模式
    public static boolean debug = false;

    /**
     * debug selects DEFAULT_HOST_URL, otherwise HOST_URL. The flag is public and mutable, so
     * changing it affects every URL built afterwards.
     */
    public static String getHost() {
        if (debug) {
            return DEFAULT_HOST_URL;
        }
        return HOST_URL;
    }

    public static String getSignUrl() {
        // Base path for every sign endpoint. The host ends with a slash, so plain concatenation
        // gives a single separator.
        return getHost() + "vboard/sign/";
    }


    /**
     * 获取签到数量
     */
    public static String getSignCountUrl() {
        return getSignUrl() + "getSignCount";
    }

    /**
     * 获取签到明细表
     */
    public static String getSignTableUrl() {
        return getSignUrl() + "getSignTable";
    }

    /**
     * 获取签到明细表
     */
    public static String getSignTableByPageUrl() {
        // Paged variant of getSignTableUrl.
        return getSignUrl() + "getSignTableByPage";
    }

    /**
     * 获取签到墙
     */
    public static String getSignWallUrl() {
        return getSignUrl() + "getSignWall";
    }

    /**
     * Paged variant of getSignWallUrl.
     */
    public static String getSignWallByPageUrl() {
        return getSignUrl() + "getSignWallByPage";
    }

    /**
     * 用户签到
     */
    public static String getSignInUrl() {
        return getSignUrl() + "signIn";
    }

    /**
     * 检测会议
     */
    public static String getCheckMeetingUrl() {
        return getSignUrl() + "checkMeeting";
    }


}
