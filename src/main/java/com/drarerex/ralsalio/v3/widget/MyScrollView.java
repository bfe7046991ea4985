/*
 * Keeps this nested scroll view from handling touches while a linked time picker reports it is
 * being touched. In that state each event goes straight to the first child, so this view's own
 * dispatch (and with it any scrolling) is skipped. Otherwise, or when no picker has been set,
 * dispatch is unchanged.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import org.jetbrains.annotations.Nullable;

public class MyScrollView extends NestedScrollView {

    private VerticalTimePickupView verticalTimePickupView;

    public MyScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(verticalTimePickupView == null){
            return super.dispatchTouchEvent(event);
        }
        if (verticalTimePickupView.isTouching()) {
            // 获取当前ScrollView的第一个子View，约束pickview的事件分发给第一个子View，防止自身的onTouch触发
            View child = getChildAt(0);
            if (child != null) {
                // Calling the child's dispatch directly bypasses this view's interception; without
                // a child there is nowhere to reroute, so normal dispatch applies.
                return child.dispatchTouchEvent(event);
            }
            return super.dispatchTouchEvent(event);
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    public void setVerticalTimePickupView(VerticalTimePickupView verticalTimePickupView) {
        this.verticalTimePickupView = verticalTimePickupView;
    }
}
