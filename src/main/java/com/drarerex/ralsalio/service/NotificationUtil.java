/*
 * Builds Android notifications through a fluent Builder, then posts them or uses them to start a
 * foreground service, and cancels notifications by id or all at once. Each Builder owns a new
 * private NotificationUtil. Its setters fill the fields, and build() turns them into a
 * Notification. build() also gets the NotificationManager and, on Android O and later, creates a
 * channel whose id is the package name, at most once per instance. show() and startForeground()
 * read what build() produced, so build() must be called first.
 */
package com.drarerex.ralsalio.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Notification快速建立类；
 * 辅助工具类，可用于快速生成通知和快速取消通知
 */
public class NotificationUtil {
    private String contentTitle;//标题
    private String contentText;//内容
    private Intent contentIntent;//点击通知时启动Activity的意图

    /**
     * Set only when setLargeIcon receives a non-null id. createNotification decodes the resource
     * into a bitmap when the value is not -1.
     */
    private Integer largeIconResId;//通知大图标
    private Integer smallIconResId;//通知小图标

    /**
     * Recorded by show() and passed to notify().
     */
    private Integer notificationId;//通知ID
    /**
     * Stays null until createNotification fills it, so show() depends on build() having run.
     */
    private NotificationManager notificationManager = null;//通知管理器

    /**
     * Per instance. Each Builder makes a new NotificationUtil, so each new Builder's build()
     * creates the channel again.
     */
    private boolean channelCreated = false;//默认channelCreated为false
    /**
     * The channel name the system shows for this channel in the app's notification settings.
     */
    private static final String CHANNEL_NAME = "BackgroundLocation";//通知渠道名称

    /**
     * Filled by createNotification. Until then getNotification() and startForeground() see null.
     */
    private Notification notification = null;//实际构建生成的通知

    /**
     * 基于Builder设计模式构建
     */
    public static class Builder {
        private Context context;
        private NotificationUtil util;

        public Builder(@Nullable Context context) {
            this.context = context;
            this.util = new NotificationUtil();
        }

        /**
         * 开始执行通知的建立
         */
        public Builder build() {
            // Creates the Notification from the values set so far. Setters called after this do
            // not change the built notification unless build() runs again.
            util.createNotification(context);
            return this;
        }

        /**
         * 获取建立的通知
         */
        public Notification getNotification() {
            // Returns null until build() has run.
            return util != null ? util.getBuiltNotification() : null;
        }

        /**
         * 设置通知内容字段
         * @param contentText 参数
         */
        public Builder setContentText(@Nullable String contentText) {
            this.util.contentText = contentText;

            return this;
        }

        /**
         * 设置通知标题
         */
        public Builder setContentTitle(@Nullable String contentTitle) {
            this.util.contentTitle = contentTitle;

            return this;
        }

        /**
         * 设置点击通知时启动Activity的意图
         * @param resultIntent 参数
         */
        public Builder setContentIntent(@Nullable Intent resultIntent) {
            util.contentIntent = resultIntent;

            return this;
        }

        /**
         * 设置通知大图标
         * @param iconId 参数
         */
        public Builder setLargeIcon(@Nullable Integer iconId) {
            // A null id is ignored and leaves any earlier value in place.
            if (iconId != null) {
                util.largeIconResId = iconId;
            }
            return this;
        }

        /**
         * 设置通知小图标
         * @param iconId 参数
         */
        public Builder setSmallIcon(@Nullable Integer iconId) {
            if (iconId != null) {
                util.smallIconResId = iconId;
            }
            return this;
        }

        /**
         * 提交通知，并显示在通知栏
         * @param notificationId 参数
         */
        public void show(@Nullable Integer notificationId) {
            util.notificationId = notificationId;

            // Posting again with the same id replaces the notification already shown under that
            // id.
            util.notificationManager.notify(notificationId, util.notification);
        }

        /**
         * 使用建立的通知启动前台Service
         * @param notificationId 参数
         */
        public void startForeground(@Nullable Service service, @Nullable Integer notificationId) {
            // Without a prior build() this does nothing, and the service is not moved to the
            // foreground.
            if (util.getBuiltNotification() != null) {
                service.startForeground(notificationId, util.getBuiltNotification());
            }
        }
    }

    /**
     * 根据设置的各种信息实际建立通知的方法
     * @param context 上下文环境
     */
    @SuppressLint("NewApi")
    private void createNotification(Context context) {
        // 获取NotificationManager实例
        if ( this.notificationManager == null) {
            // The manager is fetched once and kept for show() and later builds on this instance.
            this.notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification.Builder notificationBuilder;

        // From Android O a notification must name a channel, so one is registered before the
        // builder is created with its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android Oreo及以上版本需要创建通知Channel
            String notificationChannelId = context.getPackageName();//生成通知Channel的ID

            if (!this.channelCreated) {
                // Default importance lets the notification make a sound without popping up over
                // other apps.
                NotificationChannel channel = new NotificationChannel(notificationChannelId,
                        CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                channel.setShowBadge(true);
                channel.canBypassDnd();
                channel.setBypassDnd(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                //保存设置通知Channel
                notificationManager.createNotificationChannel(channel);

                this.channelCreated = true;
            }
            // 创建Notification.Builder
            notificationBuilder = new Notification.Builder(context.getApplicationContext(), notificationChannelId);

        } else {
            // 旧版本创建Notification.Builder
            notificationBuilder = new Notification.Builder(context.getApplicationContext());
        }

        // The timestamp shown is the time of build(), not of show().
        notificationBuilder.setWhen(System.currentTimeMillis());

        //默认处理设置iconResId
        if ( smallIconResId != -1) {
            notificationBuilder.setSmallIcon(smallIconResId);
        }

        //默认处理设置bitmap
        if (largeIconResId != -1) {
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIconResId));
        }

        //默认处理设置contentText
        if (!TextUtils.isEmpty(contentText)) {
            notificationBuilder.setContentText(contentText);
        }

        //默认处理设置contentTitle
        if (!TextUtils.isEmpty(contentTitle)) {
            notificationBuilder.setContentTitle(contentTitle);
        }

        //默认处理设置点击通知时启动Activity的意图
        if (contentIntent != null) {
            // Request code 100 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent
            // and replaces its extras with those of this intent.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                    100,
                    contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(resultPendingIntent);
        }

        // The notification is removed when the user taps it.
        notificationBuilder.setAutoCancel(true);

        // 实际构建通知
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Older releases use the getNotification() call instead of build().
            notification = notificationBuilder.build();
        }
        else {
            notification = notificationBuilder.getNotification();
        }

        // 使用默认通知声音
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    /**
     * 取消指定ID通知的工具方法
     * @param context 上下文环境
     * @param notificationId 通知ID
     */
    public static void cancelNotification(Context context, @Nullable Integer notificationId) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted under this id, and leaves any others.
        notificationManager.cancel(notificationId);
    }

    /**
     * 取消所有通知的工具方法
     * @param context 上下文环境
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 获取实际建立的通知
     */
    private Notification getBuiltNotification() {
        // Returns the built notification, or null before build() has run.
        if (this.notification != null) {
            return this.notification;
        }

        return null;
    }

    /**
     * 构造方法
     */
    private NotificationUtil() {
    }
}
