/*
 * Keeps one cloud-drive access token and its creation time in a lazily created singleton, loaded
 * from SpUtil storage when first requested and written back on every save or clear. getToken hides
 * the token once seven days have passed since it was saved, and hasToken builds on it, so callers
 * then see null or false and must log in again.
 */
package com.ralsalio.filebroswer.bean;

import android.text.TextUtils;

import com.ralsalio.filebroswer.CloudGlobal;
import com.drarerex.ralsalio_phone.utils.SpUtil;

/**
 * 描述：云盘储存Token
 */

public class YunToken {
    private static final String tokenKeyName = "yun_token_key";
    private static final String tokenTimeKeyName = "yun_token_generate_time";
    private String token;
    private String path;
    private long generateTime;
    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000, that is seven days.
     */
    private final static long refreshIntervalMillis = 604800000L;
    private final static long expireIntervalMillis = 604800000L;

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a
     * half-built instance.
     */
    private static volatile YunToken instance;

    private YunToken() {
        token = SpUtil.getString3(CloudGlobal.appContext, tokenKeyName, "");
        // When nothing is stored, the time defaults to 0, so now − 0 far exceeds seven days and
        // the token counts as expired.
        generateTime = SpUtil.getLong3(CloudGlobal.appContext, tokenTimeKeyName, 0);
    }


    public static YunToken getInstance() {
        if (instance == null) {
            synchronized (YunToken.class) {
                if (instance == null) {
                    instance = new YunToken();
                }
            }
        }
        return instance;
    }


    private boolean isExpired() {
        // -1 is the value clearToken persists, so a cleared token reloads as expired.
        if (generateTime == -1L) {
            return true;
        } else {
            // Example: saved at time T, getToken returns the token at T + 6 days and null from T +
            // 7 days on.
            return (System.currentTimeMillis() - generateTime) >= expireIntervalMillis;
        }
    }

    private boolean isTimeExpired() {
        return (System.currentTimeMillis() - generateTime) >= refreshIntervalMillis;
    }


    public void clearToken() {
        // Nulling the in-memory token makes getToken return null at once, before any reload.
        token = null;
        SpUtil.putString3(CloudGlobal.appContext, tokenKeyName, "");
        SpUtil.putLong3(CloudGlobal.appContext, tokenTimeKeyName, -1L);
    }

    public String getToken() {
        return isExpired() ? null : token;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void saveToken(String token) {
        this.token = token;
        SpUtil.putString3(CloudGlobal.appContext, tokenKeyName, token);
        // Each save restarts the seven-day window from the current time.
        generateTime = System.currentTimeMillis();
        SpUtil.putLong3(CloudGlobal.appContext, tokenTimeKeyName, generateTime);
    }
}
