/*
 * Applies the settings collected by CommonPopupWindow.Builder to one PopupWindow and keeps the
 * resulting content view for it. PopupParams.apply sets the order: content view first, then size,
 * touch behavior, optional host-window alpha and optional animation. The content view comes from
 * either an inflated layout resource or a supplied View, and each of the two setters clears the
 * other source before applyContentView runs.
 */
package com.drarerex.ralsalio.view.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

class PopupController {

    private Context context;
    private PopupWindow popupWindow;
    private Window window;
    /**
     * Package-private so CommonPopupWindow can measure it and read its size; set by
     * applyContentView.
     */
    View contentView;
    private int layoutResId;
    private View customView;

    PopupController(Context context, PopupWindow popupWindow){
        this.context = context;
        this.popupWindow = popupWindow;
    }

    private void applyContentView(){
        if(layoutResId!=0){
            // Inflated with no parent, so the layout root's own layout_ attributes are not
            // applied; the window size comes from applySize instead.
            contentView = LayoutInflater.from(context).inflate(layoutResId, null);
        }else if(customView != null){
            contentView = customView;
        }
        // If neither source is set, the previous contentView is passed again; PopupParams.apply
        // throws on that case before reaching here.
        popupWindow.setContentView(contentView);

    }

    private void applyAnimationStyle(int animationStyle){
        popupWindow.setAnimationStyle(animationStyle);
    }

    private void applyPopupBehavior(boolean outsideTouchable){
        // A transparent ColorDrawable gives the window a background with no visible color.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(outsideTouchable);
        // Focus follows the outside-touch flag, so a popup that outside taps can dismiss also
        // takes focus and key input.
        popupWindow.setFocusable(outsideTouchable);
    }

    private void applySize(int width, int height){
        //indicate width and height is exactly
        if(width != 0 && height != 0) {
            popupWindow.setWidth(width);
            popupWindow.setHeight(height);
        }else{
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    void setWindowAlpha(float alpha){
        // Requires the context to be an Activity; the alpha covers the activity's whole window,
        // including what lies behind the popup.
        window = ((Activity)context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        // The params must be set back on the window for the change to take effect.
        window.setAttributes(params);
    }


    public void setContentViewById(int layoutResId){
        this.customView = null;
        this.layoutResId = layoutResId;
        applyContentView();
    }

    public void setContentView(View contentView){
        this.customView = contentView;
        this.layoutResId = 0;
        applyContentView();
    }

    /**
     * Holder filled by the Builder; zero width or height, a zero layout id and false flags mean
     * not set.
     */
    static class PopupParams{
        public Context context;
        //PopupWindow的contentView
        public View contentView;
        //PopupWindow的contentView的layoutId
        public int layoutResId;
        //宽
        public int width;
        //高
        public int height;
        //是否点击外部消失
        public boolean outsideTouchable = true;
        //背景透明度
        public float alpha;
        //是否设置背景透明度
        public boolean hasAlpha;
        //动画styleId
        public int animationStyle;
        //是否设置动画
        public boolean hasAnimation;

        public PopupParams(Context context){
            this.context = context;
        }

        /**
         * The content check runs first, so a missing content view throws before the window gets
         * any size or behavior.
         */
        public void apply(PopupController controller){
            if(contentView != null){
                controller.setContentView(contentView);
            }else{
                if(layoutResId == 0){
                    throw new IllegalArgumentException("PopupView's contentView is null");
                }
                controller.setContentViewById(layoutResId);
            }
            controller.applySize(width, height);
            controller.applyPopupBehavior(outsideTouchable);
            // Without hasAlpha the host window is left as it is, since alpha defaults to 0 and
            // would make it fully transparent.
            if(hasAlpha){
                controller.setWindowAlpha(alpha);
            }
            if(hasAnimation){
                controller.applyAnimationStyle(animationStyle);
            }

        }
    }
}
