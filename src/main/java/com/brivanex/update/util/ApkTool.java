/*
 * Small helpers for APK archives on disk. They list the files in a directory whose extension is
 * exactly apk, extract a file's extension, and read package metadata from an archive through
 * PackageManager without installing it.
 */
package com.brivanex.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileFilter;

public class ApkTool {

    /**
     * Returns only regular files whose extension is exactly lowercase apk. It returns null when
     * the argument is not a directory, and listFiles can also give null if the directory cannot be
     * read.
     */
    public static File[] listApkFiles(File file) {
        if (file.isDirectory()) {
            return file.listFiles(new FileFilter() {
                @Override public boolean accept(File file) {
                    return file.isFile() && getFileExtension(file).equals("apk");
                }
            });
        }
        return null;
    }

    /**
     * Takes the text after the last dot, so archive.tar.gz gives gz. A trailing dot, or a name
     * with no dot at all, gives an empty string.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        if (name.contains(".")) {
            return name.substring(name.lastIndexOf(".") + 1);
        }
        return "";
    }

    public static ApplicationInfo getApkAppInfo(Context context, String apkPath) {
        ApplicationInfo appInfo = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pkginfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (pkginfo != null) {
            appInfo = pkginfo.applicationInfo;
            // Pointing both source paths at the archive lets the label and icon lookups below load
            // resources from the uninstalled file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            String appName = pm.getApplicationLabel(appInfo).toString();
            String pkgName = appInfo.packageName;
            String version = pkginfo.versionName;
            Drawable icon = pm.getApplicationIcon(appInfo);
            Drawable appIcon = appInfo.loadIcon(pm);

            String info = String.format("PackageName:%s, Vesion: %s, AppName: %s", pkgName, version, appName);
            String.format("PkgInfo: %s", info);

        }
        return appInfo;
    }

    /**
     * 获得包信息
     */
    public static PackageInfo getApkPackageInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the archive cannot be parsed.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            return pkgInfo;
        }
        return null;
    }
}
