/*
 * Finds APK files in a directory and reads package metadata from an APK archive without installing
 * it. listApkFiles selects files through getFileExtension, and getApkApplicationInfo asks
 * PackageManager to parse the archive.
 */
package com.drarerex.ralsalio.v3.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileFilter;

public class ApkTool {
    public ApkTool() {
    }

    /**
     * Returns null when dir is not a directory; otherwise returns the files whose text after the
     * last dot is exactly "apk", compared case-sensitively.
     */
    public static File[] listApkFiles(File dir) {
        File[] files = null;
        if (dir.isDirectory()) {
            FileFilter filter = new FileFilter() {
                public boolean accept(File file) {
                    return ApkTool.getFileExtension(file).equals("apk");
                }
            };
            files = dir.listFiles(filter);
        }

        return files;
    }

    public static ApplicationInfo getApkApplicationInfo(String archiveFilePath, Context context) {
        PackageManager manager = context.getPackageManager();
        // A null result means PackageManager could not parse the archive, and the method then
        // returns null.
        PackageInfo pkg = manager.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        ApplicationInfo app = null;
        if (pkg != null) {
            app = pkg.applicationInfo;
            // Pointing sourceDir and publicSourceDir at the archive lets PackageManager load the
            // label and icon from the uninstalled file.
            app.sourceDir = archiveFilePath;
            app.publicSourceDir = archiveFilePath;
            String packageName = app.packageName;
            String appUserName = manager.getApplicationLabel(app).toString();
            String strVer = pkg.versionName;
            Drawable icon = manager.getApplicationIcon(app);
            Drawable drawable = app.loadIcon(manager);
            String info = String.format("PackageName:%s, Vesion: %s, AppName: %s", packageName, strVer, appUserName);
            String pkgInfo = String.format("PkgInfo: %s", info);
        }

        return app;
    }

    public static String getFileExtension(File file) {
        String fileName = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is returned; for "a.b.apk" the
        // result is "apk".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
}
