/*
 * Shows a draggable overlay window during screen sharing, with two throttled buttons. One brings
 * the app task to the front and hides the overlay. The other also turns video off, clears the
 * share session id, calls stopScreenShare and posts SHOW_OR_HIDE_SCREEN_SHARING.
 * getNewLayoutParams builds WindowManager params anchored at the bottom-right and keeps them in
 * layoutParams, which the drag code mutates, so it must run and the view must be added with those
 * params before a drag. onInterceptTouchEvent takes a gesture away from the buttons once it moves
 * more than 5 px, and onTouchEvent then shifts the window by the raw pointer delta.
 */
package com.drarerex.ralsalio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.service.ScreenSharingFloatService;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * 屏幕共享时的自定义悬浮窗，支持拖动。
 */
public class CustomScreenShareFloatingView extends FrameLayout {
    /**
     * Set only by the one-argument constructor, when the context is the service, or by
     * setScreenSharingFloatService; both click handlers call it.
     */
    private ScreenSharingFloatService floatService;

    private View contentView;

    private WindowManager windowManager;
    protected WindowManager.LayoutParams layoutParams;
    /**
     * View-local coordinates of the touch-down, used only for the 5 px slop test.
     */
    private int downX;
    private int downY;

    private View backPanel;//白板
    private View endSharingView;//结束演示

    /**
     * Screen coordinates of the last pointer position; each move measures its delta from them.
     */
    private int lastRawX = 0;
    private int lastRawY = 0;

    public CustomScreenShareFloatingView(@NonNull Context context) {
        // The delegated constructor has already inflated the views and bound the clicks; the
        // service is captured afterwards.
        this(context, null);
        if (context instanceof ScreenSharingFloatService) {
            this.floatService = (ScreenSharingFloatService) context;
        }
    }

    public CustomScreenShareFloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomScreenShareFloatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initViews must run first, because bindClicks subscribes to the views it finds.
        initViews();
        bindClicks();
    }

    /**
     * 处理拖动逻辑
     */
    private void handleDrag(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Also recorded here for a down that reaches onTouchEvent directly rather than
                // through onInterceptTouchEvent.
                this.lastRawX = (int) event.getRawX();
                this.lastRawY = (int) event.getRawY();
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                int moveRawX = (int) event.getRawX();
                int moveRawY = (int) event.getRawY();

                int dx = moveRawX - lastRawX;
                int dy = moveRawY - lastRawY;

                lastRawX = moveRawX;
                lastRawY = moveRawY;
                // With RIGHT|BOTTOM gravity, x and y are offsets measured leftward and upward from
                // the bottom-right corner. Dragging the finger 30 px right gives dx = 30, and x
                // drops by 30, so the window moves right.
                this.layoutParams.x = this.layoutParams.x - dx;
                this.layoutParams.y = this.layoutParams.y - dy;

                // updateViewLayout needs this view to have been added to the window manager with
                // these params.
                this.windowManager.updateViewLayout(CustomScreenShareFloatingView.this, this.layoutParams);
            }
            break;
        }
    }

    @SuppressLint("CheckResult")
    private void bindClicks() {
        //返回白板
        RxView.clicks(this.backPanel).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SystemUtil.moveTaskToFront(FragmentGlobal.context);
                floatService.hideFloatView();
            }
        });

        //结束屏幕共享
        RxView.clicks(this.endSharingView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                SystemUtil.moveTaskToFront(FragmentGlobal.context);
                // The local state is cleared and the overlay hidden before stopScreenShare; the UI
                // event is posted last, after that call returns.
                Global.setVideoEnabled(false);
                MeetingSessionManager.getInstance().screenShareSessionId = "";
                floatService.hideFloatView();

                CloudRoomController.getInstance().stopScreenShare();

                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.SHOW_OR_HIDE_SCREEN_SHARING));
            }
        });
    }

    private void initViews() {
        this.contentView = LayoutInflater.from(getContext()).inflate(R.layout.custom_screen_share_float_view, this, true);
        this.backPanel = this.contentView.findViewById(R.id.view_back_vpanel);
        this.endSharingView = this.contentView.findViewById(R.id.view_end_sharing);

        if (this.windowManager == null) {
            this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }


    public WindowManager.LayoutParams getNewLayoutParams() {
        // Width and x come from screenHeight, height and y from screenWidth. With screenHeight
        // 1080 and screenWidth 1920: width (int) (1080 * 0.39f) = 421, height (int) (1920 * 0.06)
        // = 115, x = 86, y = 537.
        int width = (int) (Screen.screenHeight * 0.39f);
        int height = (int) (Screen.screenWidth * 0.06);

        int layout_x = (int) (Screen.screenHeight * 0.08);
        int layout_y = (int) (Screen.screenWidth * 0.28);
        LogUtil.info("rt--floatingview:width=" + width);
        LogUtil.info("rt--floatingview:height=" + height);
        LogUtil.info("rt--floatingview:layout_x=" + layout_x);
        LogUtil.info("rt--floatingview:layout_y=" + layout_y);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is required from API 26; older releases use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;  //8.0以上
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;  //8.0以下
        }
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input with the window below, and NOT_TOUCH_MODAL lets touches
        // outside the overlay pass to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;  //坐标系原点为屏幕右下角

        //设置悬浮窗的长得宽
        if (width < 0) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.width = width;  //实际像素值
        }

        // Only a negative Screen value reaches MATCH_PARENT; a zero dimension gives a zero size.
        if (height < 0) {
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            params.height = height;  //实际像素值
        }

        params.x = layout_x; //相对右下角的偏移
        params.y = layout_y;
        // Kept so the drag code updates the same params object used to add the window.
        this.layoutParams = params;
        return params;
    }

    /**
     * 处理拦截事件，移动超过5像素时拦截以便拖动
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = (int) event.getX();
                this.downY = (int) event.getY();

                // Stored here because, once the gesture is intercepted, onTouchEvent never sees
                // this down; the first drag delta is therefore measured from the touch-down point.
                this.lastRawX = (int) event.getRawX();
                this.lastRawY = (int) event.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int deltaX = (int) (event.getX() - this.downX);
                int deltaY = (int) (event.getY() - this.downY);

                // Intercepts as soon as either axis drifts more than 5 px (for example 4 px right
                // and 6 px down). The child then receives a cancel, and later moves go to
                // onTouchEvent.
                return (Math.abs(deltaX) > 5) || Math.abs(deltaY) > 5;
            }
        }

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleDrag(event);
        return super.onTouchEvent(event);
    }

    public void setScreenSharingFloatService(ScreenSharingFloatService service) {
        this.floatService = service;
    }
}
