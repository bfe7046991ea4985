/*
 * Reads the install channel string from the APK signing block through Walle and caches it in
 * preferences. It also computes an MD5 of the installed APK with that channel entry removed, and
 * caches that too. The checksum path copies the installed APK to a temporary file, strips the
 * channel payload from the copy, hashes it and deletes the copy. If that fails, it falls back to
 * hashing the installed APK as it is.
 */
package com.drarerex.ralsalio_phone.utils;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.walle.WalleChannelReader;
import com.drarerex.ralsalio_phone.utils.payloadWriter.PayloadWriter;

import java.io.File;

/**
 * 渠道工具类
 */
public class ChannelUtil {
    /**
     * Preference key for the cached channel.
     */
    private static final String CHANNEL = "channel";

    private static ChannelUtil instance;

    private ChannelUtil() {
    }

    /**
     * Double-checked lazy singleton. The class holds no fields, so the instance only groups the
     * methods.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The cached value wins, and the APK is read only when the cache is empty. An empty result is
     * not cached, so the read is repeated on the next call.
     */
    public String getChannel(Context context) {
        String channel = SpUtil.getString3(context, CHANNEL, "");
        if (TextUtils.isEmpty(channel)) {
            channel = WalleChannelReader.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                // 渠道前面可能带有BOM字符，这里统一去除
                if (channel.startsWith("\uFEFF")) {
                    channel = channel.substring(1);
                }
                SpUtil.putString3(context, CHANNEL, channel);
            }
        }
        return channel;
    }

    /**
     * The result is cached after the first non-empty computation, so later calls return it without
     * touching the APK. An empty string is returned when every hashing step fails.
     */
    public String getSourceApkMd5WithoutChannel(Context context) {
        String sourceApkMd5WithoutChannel = SpUtil.getString3(context, "source_apk_md5_without_channel", "");

        // 非空，直接返回
        if (!TextUtils.isEmpty(sourceApkMd5WithoutChannel)) {
            return sourceApkMd5WithoutChannel;
        }

        // 本机安装的apk有渠道信息
        if (!TextUtils.isEmpty(getChannel(context))) {
            try {
                // 去除channel apk的渠道字段。

                // 0. copy一份channel apk，重命名
                File tempFile = new File(UpdateUtil.getApkDir(context), "VPanel_" +
                        UpdateUtil.getVersionName(context) + "_not_channel" + ".apk");
                try {
                    FileUtil.copyFile(new File(UpdateUtil.getInstalledApkPath(context)), tempFile);

                    // 1. 删除签名块中的渠道字段
                    PayloadWriter.remove(tempFile, 1903654775);
                    sourceApkMd5WithoutChannel = SignUtils.fileMd5(tempFile);
                } finally {
                    // The copy is deleted whether hashing succeeds or throws. A throw skips the
                    // cache write and falls through to hashing the installed APK.
                    tempFile.delete();
                }

                // 存起来
                if (!TextUtils.isEmpty(sourceApkMd5WithoutChannel)) {
                    SpUtil.putString3(context, "source_apk_md5_without_channel", sourceApkMd5WithoutChannel);
                }

                return sourceApkMd5WithoutChannel;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 如果本机 apk有渠道字段，但是去除该字段失败，则用本机apk的md5值。
        // 本机apk无渠道字段，直接用本机apk的md5值。

        try {
            // Reached when there is no channel or stripping failed, so this hash also covers the
            // channel bytes.
            sourceApkMd5WithoutChannel = SignUtils.fileMd5(new File(UpdateUtil.getInstalledApkPath(context)));

            // 存起来
            if (!TextUtils.isEmpty(sourceApkMd5WithoutChannel)) {
                SpUtil.putString3(context, "source_apk_md5_without_channel", sourceApkMd5WithoutChannel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sourceApkMd5WithoutChannel;
    }
}
