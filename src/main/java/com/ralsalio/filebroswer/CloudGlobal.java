/*
 * Shared static settings for the browser: service base URLs, the access token and current path,
 * the application and active contexts, and the local-browsing flag, which FileBrowserFragment
 * flips on navigation clicks.
 */
package com.ralsalio.filebroswer;

import android.content.Context;
import android.text.TextUtils;

public class CloudGlobal {

    public static String ralsalioBaseUrl = "https://files.example/";
    public static String BAIDU_PAN_BASE_URL = "https://pan.baidu.com/rest/2.0/";
    public static String BAIDU_PCS_BASE_URL = "https://d.pcs.baidu.com/rest/2.0/";


    public static String accessToken;
    public static String currentPath;

    public static Context appContext;// application context
    public static Context activeContext;//activity context

    public static int retryCount=0;
    public static int arrangeType=0;

    public static boolean localBrowsing = true;

    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes per slice.
     */
    public static final long uploadSliceSize=4*1024*1024;
    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds.
     */
    public static final int sessionTimeoutMillis=30*60*1000;


    public static boolean isTokenEmpty() {
        return TextUtils.isEmpty(accessToken);
    }

}
