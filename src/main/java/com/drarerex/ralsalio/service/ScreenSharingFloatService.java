/*
 * Keeps a floating overlay view on screen while sharing runs, as a foreground service. onCreate
 * gets the window manager and builds the view once, registers for EventBus events and puts up a
 * notification with id 1. Each onStartCommand gives the view a reference back to the service and
 * adds it to the window if it is not already shown. Main-thread UI events either hide the view or,
 * once both screen sharing and video are off, stop the service. onDestroy unregisters from
 * EventBus, removes the view and drops the notification.
 */
package com.drarerex.ralsalio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.view.CustomScreenShareFloatingView;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

//投屏时显示的浮动窗口服务
public class ScreenSharingFloatService extends Service {
    private CustomScreenShareFloatingView floatView;
    //是否创建了浮动窗口
    private boolean viewCreated = false;
    /**
     * Static, so its value outlives a single service instance; showFloatView and hideFloatView
     * check it and then flip it, so within this class each addView is matched by at most one
     * removeView.
     */
    public static boolean floatViewShown = false;

    private WindowManager windowManager;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and is driven only through start commands
        // and events.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.error("pj--ScreenSharingFloatService--onCreate()");
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        }
        if (floatView == null)  {
            floatView = new CustomScreenShareFloatingView(this);
            viewCreated = true;
        }

        //注册事件
        EventBus.getDefault().register(this);

        NotificationUtil.Builder builder = new NotificationUtil.Builder(this);
        builder.setContentTitle("Ralsalio").setContentText("Sharing……")
        .setSmallIcon(R.drawable.icon_float_view_back)
        .setLargeIcon(R.mipmap.ic_launcher_foreground)
        .build();
        // Passes notification id 1 with the builder just built, so the service runs in the
        // foreground while the overlay is up.
        builder.startForeground(this, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.error("pj--ScreenSharingFloatService--onDestroy()");
        EventBus.getDefault().unregister(this);
        // the stop button goes with the service
        hideFloatView();
        // The true argument also removes the notification posted in onCreate.
        stopForeground(true);
    }

    public void showFloatView() {
        if (!floatViewShown) {
            floatViewShown = true;
            // The flag is set before addView, so a repeated start command does not add the same
            // view to the window twice.
            windowManager.addView(floatView, floatView.getNewLayoutParams());
        }
    }

    public void hideFloatView() {
        if (floatViewShown) {
            floatViewShown = false;
            windowManager.removeView(floatView);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.error("pj--ScreenSharingFloatService--onStartCommand()");
        if (floatView != null) {
            floatView.setScreenSharingFloatService(this);
            showFloatView();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; only a
        // new start command brings it back.
        return START_NOT_STICKY;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerUiEvent(UIEvent uiEvent) {
        if (uiEvent.getType() == UIEvent.EventBusMsgType.HIDE_SCREEN_SHARING_FLOAT_VIEW) {
            hideFloatView();
        } else if (uiEvent.getType() == UIEvent.EventBusMsgType.SHOW_OR_HIDE_SCREEN_SHARING) {
            // The service stops only when both screen sharing and video are off; stopSelf leads to
            // onDestroy, which removes the overlay.
            if (!Global.isScreenShareEnabled() && !Global.isVideoEnabled()) {
                stopForeground(true);
                stopSelf();
            }
        }
    }
}
