/*
 * Builds and posts one system notification through the nested fluent Builder. The setters store
 * text, title, tap intent and icon on a private NotificationUtil instance. build() then gets the
 * NotificationManager, creates the notification channel on API 26 and later, and assembles the
 * Notification. notify() posts that Notification, so build() must run before notify(): the manager
 * and the Notification are assigned only during the build.
 */
package com.drarerex.ralsalio.v3.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import org.jetbrains.annotations.Nullable;

/**
 * description: 通知栏管理类
 */
public class NotificationUtil {

    /**
     * Display name of the channel; the channel id used with it is the app's package name.
     */
    private static final String channelName = "BackgroundLocation";
    private Notification notification;
    private NotificationManager notificationManager;
    private Intent contentIntent;
    private Intent launchIntent;
    private Integer notifyId;
    /**
     * Lets one NotificationUtil create its channel at most once, even if build() is called
     * repeatedly.
     */
    private boolean channelCreated;
    private String contentText;
    private String contentTitle;

    /**
     * Uses the channel-aware constructor on API 26 and later and the plain one below that. It
     * applies text and title only when non-empty and the intent only when non-null, so unset
     * fields leave those parts blank. The Notification is stored in the notification field rather
     * than returned.
     */
    @SuppressLint("NewApi")
    private NotificationUtil buildNotification(Context context, int notifyIcon) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification.Builder mbuilder;
        int sdk = android.os.Build.VERSION.SDK_INT;
        if (sdk >= 26) {
            String CHANNEL_ONE_ID = context.getPackageName();
            if (!channelCreated) {
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true); // 小红点
                notificationChannel.setLightColor(Color.BLUE);// 小红点颜色
                notificationChannel.setShowBadge(true);//桌面launcher消息角标
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            }
            // On API 26 and later the builder must name a channel, so it reuses the package-name
            // id registered above.
            mbuilder = new Notification.Builder(context.getApplicationContext(), CHANNEL_ONE_ID);
        } else {
            mbuilder = new Notification.Builder(context.getApplicationContext());
        }
        // 设置点击后是否消失,默认是false.
        mbuilder.setAutoCancel(true);

        // setWhen stamps the time of building, not the time of posting.
        mbuilder.setSmallIcon(notifyIcon).setWhen(System.currentTimeMillis());

        if (!TextUtils.isEmpty(contentText)) {
            mbuilder.setContentText(contentText);
        }

        // 设置下拉式消息的标题
        if (!TextUtils.isEmpty(contentTitle)) {
            mbuilder.setContentTitle(contentTitle);
        }

        if (contentIntent != null) {
            // Request code 100 is fixed, and FLAG_UPDATE_CURRENT is set, so every notification
            // built here resolves to the same PendingIntent, and its extras are replaced by the
            // latest contentIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    100, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mbuilder.setContentIntent(pendingIntent);
        }

        // Notification.Builder.build() exists from API 16; older releases fall back to
        // getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = mbuilder.build();
        } else {
            notification = mbuilder.getNotification();
        }
        return this;
    }

    private NotificationUtil() {
        notificationManager = null;
        channelCreated = false;
        notification = null;
    }

    public static class Builder {
        private NotificationUtil notificationUtil;
        private Context context;
        /**
         * Holds the small-icon resource id set by setIcon, which build() passes as notifyIcon; -1
         * stays here if setIcon is never called.
         */
        private Integer notifyId = -1;

        public Builder(@Nullable Context context) {
            this.context = context;
            notificationUtil = new NotificationUtil();
        }

        /**
         * Call this after all setters, because setter calls made after it do not change the
         * Notification that was already built.
         */
        public Builder build() {
            notificationUtil.buildNotification(this.context, notifyId);
            return this;
        }

        public Builder setContentText(@Nullable String string) {
            notificationUtil.contentText = string;
            return this;
        }

        public Builder setContentTitle(@Nullable String string) {
            notificationUtil.contentTitle = string;
            return this;
        }

        public Builder setContentIntent(@Nullable Intent intent) {
            notificationUtil.contentIntent = intent;
            return this;
        }

        /**
         * A null argument keeps the previous icon value.
         */
        public Builder setIcon(@Nullable Integer integer) {
            if (integer != null) {
                notifyId = integer;
            }
            return this;
        }

        /**
         * build() must have run first, because notificationManager and notification are assigned
         * only there. The Integer is unboxed for NotificationManager.notify, so it must be
         * non-null. Posting again with the same id replaces the earlier notification.
         */
        public void notify(@Nullable Integer notifyId) {
            notificationUtil.notifyId = notifyId;
            notificationUtil.notificationManager.notify(notifyId, notificationUtil.notification);
        }

    }

    private Notification getNotification() {
        if (this.notification != null) {
            return this.notification;
        }
        return null;
    }
}
