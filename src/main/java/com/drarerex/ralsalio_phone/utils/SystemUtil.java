package com.drarerex.ralsalio_phone.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.brivanex.ralsalio_phone.App;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.service.ScreenSharingFloatService;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

public class SystemUtil {

    /**
     * 系统语言是否为中文
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equalsIgnoreCase(locale.getLanguage());
    }

    public static boolean isChineseLanguage(Context context) {
        return isChinese(context);
    }

    public static boolean isChineseLocale(Context context) {
        return isChinese(context);
    }

    /**
     * 是否平板
     */
    public static boolean isPad(Context context) {
        return App.isLargeScreen(context);
    }

    public static boolean isTablet(Context context) {
        return isPad(context);
    }

    /**
     * 关闭屏幕共享悬浮窗并停止其服务
     */
    public static void closeFloatWindow(Context context) {
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_SCREEN_SHARING_FLOAT_VIEW));
        context.stopService(new Intent(context, ScreenSharingFloatService.class));
    }

    /**
     * 把本应用的任务栈移到前台
     */
    public static void moveTaskToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.topActivity != null && context.getPackageName().equals(task.topActivity.getPackageName())) {
                am.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                return;
            }
        }
    }
}
