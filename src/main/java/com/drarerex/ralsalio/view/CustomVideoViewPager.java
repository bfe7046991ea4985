/*
 * Provides a ViewPager for video layouts that closes pop-up menus on each touch-down. It also
 * keeps a child's no-intercept request from blocking multi-finger gestures. The overridden
 * requestDisallowInterceptTouchEvent records the last value, and while it is true, each
 * multi-pointer event is dispatched with interception re-enabled and the request then restored.
 * IllegalArgumentException from ViewPager's touch handling is caught, and the event is reported as
 * unhandled.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio.eventbus.UIEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 视频布局的ViewPager，可以设置是否允许拦截事件。
 */
public class CustomVideoViewPager extends ViewPager {
    private boolean interceptDisallowed = false;

    public CustomVideoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Posted for every ACTION_DOWN before dispatch, even when a child goes on to consume
            // the touch.
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        }

        if (ev.getPointerCount() > 1 && this.interceptDisallowed) {//多指触摸时临时允许拦截，分发后再恢复为不拦截
            // This call also sets interceptDisallowed to false through the override below, so the
            // call after dispatch is what sets it back to true.
            requestDisallowInterceptTouchEvent(false);
            boolean handled = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return handled;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Returning false leaves the event to the children.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // 忽略ViewPager内部抛出的IllegalArgumentException
            return false;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Recorded before super so dispatchTouchEvent knows whether a child has asked the pager
        // not to intercept.
        this.interceptDisallowed = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
