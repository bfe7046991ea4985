/*
 * A ViewPager whose swiping can be switched off. While isNoScroll is true, its starting value, the
 * pager neither handles nor intercepts touches, so they reach the page's child views.
 * setCurrentItem still changes pages from code.
 */
package com.drarerex.ralsalio.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    /**
     * 是否禁止滚动
     */
    private boolean isNoScroll = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollViewPager(Context context) {
        super(context);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /**
     * Returning false declines the gesture, so no drag moves the pages.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isNoScroll) {
            return false;
        } else {
            return super.onTouchEvent(ev);
        }

    }

    /**
     * Not intercepting leaves touches with child views inside the page, such as buttons.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isNoScroll)

            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    /**
     * Page changes from code work whatever isNoScroll holds.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    /**
     * @param isNoScroll true为禁止左右滑动
     */
    public void setNoScroll(boolean isNoScroll) {
        this.isNoScroll = isNoScroll;
    }


}
