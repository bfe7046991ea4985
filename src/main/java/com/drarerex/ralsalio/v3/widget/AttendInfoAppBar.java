/*
 * Custom app bar with back, title, confirm and more controls, inflated from a layout and
 * configured by XML attributes. The constructor reads whether back and confirm are shown and which
 * string resources label the title and confirm. Clicks on the three controls all go through
 * onClick to one OnAppBarCallback, which may be registered later.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

/**
 * 参会人appBar
 */
public class AttendInfoAppBar extends FrameLayout implements View.OnClickListener {

    private final View backView;
    private final TextView titleView;
    private final TextView confirmView;
    private final View moreView;
    private OnAppBarCallback callback;

    public AttendInfoAppBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout as children, so the lookups below
        // search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.attend_info_app_bar, this);
        backView = view.findViewById(R.id.iv_back);
        titleView = view.findViewById(R.id.tv_title);
        confirmView = view.findViewById(R.id.tv_confirm);
        moreView = view.findViewById(R.id.iv_more);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttendInfoAppBar);
        // When the attributes are absent, back is shown, confirm is hidden, and the labels come
        // from the attend_info strings.
        boolean isShowBack = typedArray.getBoolean(R.styleable.AttendInfoAppBar_isShowBackV3, true);
        boolean isShowConfirm = typedArray.getBoolean(R.styleable.AttendInfoAppBar_isShowConfirmV3, false);
        int confirmTitle = typedArray.getResourceId(R.styleable.AttendInfoAppBar_confirmTitleV3, R.string.attend_info_join);
        int title = typedArray.getResourceId(R.styleable.AttendInfoAppBar_appBarTitleV3, R.string.attend_info);
        typedArray.recycle();

        // INVISIBLE rather than GONE keeps the hidden control's space, so the title does not
        // shift.
        backView.setVisibility(isShowBack ? VISIBLE : INVISIBLE);
        confirmView.setVisibility(isShowConfirm ? VISIBLE : INVISIBLE);

        titleView.setText(title);
        confirmView.setText(confirmTitle);

        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    public void setConfirmVisible(boolean visible) {
        confirmView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setMoreVisible(boolean visible) {
        if (moreView != null) {
            moreView.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a callback is registered are dropped.
        if (callback == null) {
            return;
        }
        // Views are compared by identity with the stored references to pick the callback method.
        if (view == backView) {
            callback.onBackClick();
        } else if (view == confirmView) {
            callback.onConfirmClick();
        } else if (view == moreView) {
            callback.onMoreClick();
        }
    }

    public void setOnAppBarCallback(OnAppBarCallback callback) {
        this.callback = callback;
    }

    public interface OnAppBarCallback {
        void onMoreClick();

        void onConfirmClick();

        void onBackClick();
    }
}
