/*
 * A title bar built from XML attributes, with a back button, a title and a confirm action that is
 * shown either as text or as an image. The constructor inflates the layout, applies the attribute
 * values and makes this view the click listener for all three controls. onClick sorts taps by
 * which view was hit and forwards them to one optional callback, as either back or confirm. The
 * public setters change the title, the icon and which confirm form is visible after construction.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class CustomAppBar extends FrameLayout implements View.OnClickListener {
    private final View backButton;
    private final TextView titleView;
    private final TextView confirmText;
    private final ImageView confirmImage;
    /**
     * Optional. While it is null, taps on all three controls are ignored.
     */
    private OnAppBarCallback callback;

    public CustomAppBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View customView = LayoutInflater.from(context).inflate(R.layout.custom_app_bar, this);
        backButton = customView.findViewById(R.id.iv_back);
        titleView = customView.findViewById(R.id.tv_title);
        //确认文字
        confirmText = customView.findViewById(R.id.tv_confirm);
        //确认图标
        confirmImage = customView.findViewById(R.id.img_confirm);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomAppBar);
        //是否显示返回
        boolean isShowBack = typedArray.getBoolean(R.styleable.CustomAppBar_isShowBack, true);
        //是否显示确认文字
        boolean isShowConfirm = typedArray.getBoolean(R.styleable.CustomAppBar_isShowConfirm, false);
        //是否显示确认图标
        boolean isShowImgConfirm = typedArray.getBoolean(R.styleable.CustomAppBar_isShowImgConfirm, false);
        // Each resource id falls back to a built-in string or drawable when the attribute is
        // absent, so the text and image views are always given a value.
        int confirmTextResId = typedArray.getResourceId(R.styleable.CustomAppBar_confirmTitle, R.string.confirm);
        int imgResId = typedArray.getResourceId(R.styleable.CustomAppBar_confirmImg, R.drawable.icon_tianjia);
        int titleResId = typedArray.getResourceId(R.styleable.CustomAppBar_appBarTitle, R.string.meeting_v3);
        // Recycled right after the last read. Everything below uses the local copies.
        typedArray.recycle();


        // INVISIBLE rather than GONE keeps the hidden control's space in the layout.
        backButton.setVisibility(isShowBack ? VISIBLE : INVISIBLE);

        confirmText.setVisibility(isShowConfirm ? VISIBLE : INVISIBLE);

        confirmImage.setVisibility(isShowImgConfirm ? VISIBLE : INVISIBLE);

        confirmImage.setImageResource(imgResId);

        titleView.setText(titleResId);

        confirmText.setText(confirmTextResId);

        backButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        confirmImage.setOnClickListener(this);
    }

    /**
     * Affects only the confirm text and uses GONE, so the image form keeps whatever visibility it
     * already had.
     */
    public void setConfirmHidden(boolean hidden){
        confirmText.setVisibility(hidden? GONE : VISIBLE);
    }

    /**
     * Shows exactly one confirm form: the image when isImageMode is true, otherwise the text. The
     * other form is set to GONE.
     */
    public void switchConfirmMode(boolean isImageMode) {
        confirmText.setVisibility(isImageMode ? GONE : VISIBLE);
        confirmImage.setVisibility(isImageMode ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }

        // Compared by reference against the stored views. The text and the image both lead to
        // onConfirm, so callers never learn which form was tapped.
        if (v == backButton) {
            callback.onBack();
        } else if (v == confirmText || v == confirmImage) {
            callback.onConfirm();
        }
    }

    public void setAppBarTitle(String appBarTitle) {
        titleView.setText(appBarTitle);
    }

    /**
     * Takes a drawable resource id, not a Bitmap object.
     */
    public void setImgConfirmBitmap(int resid) {
        confirmImage.setImageResource(resid);
    }

    public void setOnAppBarCallback(OnAppBarCallback callback) {
        this.callback = callback;
    }

    public interface OnAppBarCallback {
        void onConfirm();

        void onBack();
    }
}
