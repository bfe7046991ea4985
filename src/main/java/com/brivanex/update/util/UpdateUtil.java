package com.brivanex.update.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateUtil {

    /**
     * 已安装版本号，取不到时返回 0
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 整除，如字节数换算成 MB 数
     */
    public static int divide(long value, int unit) {
        return (int) (value / unit);
    }
}
