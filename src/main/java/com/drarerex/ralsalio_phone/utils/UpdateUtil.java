package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateUtil {

    /**
     * 已安装版本名，取不到时返回空串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 安装包存放目录（与 UpdateManager 相同）
     */
    public static String getApkDir(Context context) {
        return context.getExternalCacheDir().getAbsolutePath();
    }

    /**
     * 本机已安装 apk 的路径
     */
    public static String getInstalledApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }
}
