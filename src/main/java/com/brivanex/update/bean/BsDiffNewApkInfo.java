/*
 * Plain data holder that pairs a new APK file with a checksum string, filled either by the
 * two-argument constructor or by the no-argument constructor followed by the setters; it does no
 * file I/O and never checks that the file exists or that the checksum matches it.
 */
package com.brivanex.update.bean;

import java.io.File;

// 新版本的APK包信息
public class BsDiffNewApkInfo {
    private File newApkFile;//新文件的File
    private String apkMd5WithoutChannel;//不含渠道信息的APK的MD5值

    /**
     * Leaves both fields null until the setters are called.
     */
    public BsDiffNewApkInfo() {
    }

    public String getApkMd5WithoutChannel() {
        return apkMd5WithoutChannel;
    }

    public File getNewApkFile() {
        return newApkFile;
    }

    public void setApkMd5WithoutChannel(String apkMd5WithoutChannel) {
        this.apkMd5WithoutChannel = apkMd5WithoutChannel;
    }

    public void setNewApkFile(File newApkFile) {
        this.newApkFile = newApkFile;
    }

    @Override
    public String toString() {
        return "BsDiffNewApkInfo{" +
                "newApkFile=" + newApkFile +
                ", apkMd5WithoutChannel='" + apkMd5WithoutChannel + '\'' +
                '}';
    }

    /**
     * Stores both arguments as given, so null is accepted for either.
     */
    public BsDiffNewApkInfo(File newApkFile, String apkMd5WithoutChannel) {
        this.newApkFile = newApkFile;
        this.apkMd5WithoutChannel = apkMd5WithoutChannel;
    }
}
