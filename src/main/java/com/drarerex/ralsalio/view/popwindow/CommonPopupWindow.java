/*
 * Shows a PopupWindow whose settings are collected by a Builder into PopupController.PopupParams
 * and applied when build() runs. build creates the window and lets the params set the content
 * view, size, touch behavior, optional host-window dimming and animation through the controller.
 * It then reports an inflated layout to the optional callback and measures the content view, so
 * getWidth and getHeight return measured sizes. dismiss resets the host window's alpha to full
 * opacity.
 */
package com.drarerex.ralsalio.view.popwindow;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 公共的Popwindow
 */

public class CommonPopupWindow extends PopupWindow {
    /**
     * Created in the constructor with this window; it holds the content view that getWidth,
     * getHeight and the Builder read.
     */
    final PopupController controller;

    /**
     * Private, so windows come only from Builder.build(), which applies the params after
     * construction.
     */
    private CommonPopupWindow(Context context){
        controller = new PopupController(context,this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // setWindowAlpha casts the context to Activity, so the Builder's context must be an
        // Activity even when no alpha was set.
        controller.setWindowAlpha(1.0f);
    }

    public static class Builder{
        /**
         * Holds every setting until build() hands it to the new window's controller.
         */
        private final PopupController.PopupParams P;
        private ViewInterface viewCallback;

        public Builder(Context context){
            P = new PopupController.PopupParams(context);
        }

        public CommonPopupWindow build(){
            CommonPopupWindow commonPopupWindow = new CommonPopupWindow(P.context);
            // Throws IllegalArgumentException when neither a content view nor a layout resource
            // was set.
            P.apply(commonPopupWindow.controller);

            // The callback fires only for content inflated from a layout resource; a view given
            // through setContentView is not reported.
            if(viewCallback != null) {
                if (P.layoutResId!=0){
                    viewCallback.onViewCreated(commonPopupWindow.controller.contentView, P.layoutResId);
                }
            }

            // Measured after apply so that contentView exists.
            measureView(commonPopupWindow.controller.contentView);
            return commonPopupWindow;
        }

        /**
         * 以UNSPECIFIED模式测量contentView，供getWidth()/getHeight()使用
         */
        public void measureView(View view){
            // UNSPECIFIED with size 0 places no limit, so the measured size is the view's own
            // wanted size.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        /**
         * 设置动画样式
         */
        public Builder setAnimationStyle(int animationStyle){
            P.hasAnimation = true;
            P.animationStyle = animationStyle;
            return this;
        }

        /**
         * 设置背景的透明度
         * @param alpha 0.0-1.0
         */
        public Builder setBackgroundAlpha(float alpha){
            // Dims the host activity's whole window, not the popup; it is applied once in build
            // and reset to 1.0 in dismiss.
            P.hasAlpha = true;
            P.alpha = alpha;
            return this;
        }

        /**
         * 设置在外部是否可触摸
         */
        public Builder setOutsideTouchable(boolean touchable){
            P.outsideTouchable = touchable;
            return this;
        }

        /**
         * 设置contentViewLayout
         */
        public Builder setContentViewLayout(int layoutResId){
            // Content view and layout resource exclude each other, so whichever setter is called
            // last wins.
            P.contentView = null;
            P.layoutResId = layoutResId;
            return this;
        }

        /**
         * 设置contentView
         */
        public Builder setContentView(View contentView){
            P.contentView = contentView;
            P.layoutResId = 0;
            return this;
        }

        /**
         * 设置View回调接口
         */
        public Builder setViewCallback(ViewInterface viewCallback){
            this.viewCallback = viewCallback;
            return this;
        }

        /**
         * The values are used as exact sizes only when both are non-zero; otherwise the window
         * wraps its content, e.g. setSize(300, 0) gives WRAP_CONTENT for both.
         */
        public Builder setSize(int width, int height){
            P.width = width;
            P.height = height;

            return this;
        }
    }

    /**
     * Lets the caller find and set up child views of the inflated layout before build() returns.
     */
    public interface ViewInterface{
        void onViewCreated(View view,int layoutResId);
    }

    @Override
    public int getWidth() {
        // Returns the content width measured in build() rather than the width set on the
        // PopupWindow, which can be WRAP_CONTENT.
        return controller.contentView.getMeasuredWidth();
    }

    @Override
    public int getHeight() {
        return controller.contentView.getMeasuredHeight();
    }
}
