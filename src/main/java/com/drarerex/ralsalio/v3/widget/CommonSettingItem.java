/*
 * Settings row with a title, a message text and a clickable modify area. The title, and whether
 * the divider is hidden, come from XML. setMsg changes only the visible message, while setData
 * attaches a separate string for the owner to read back. Clicks on the modify container go to a
 * callback that is registered after construction.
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
 * 设置中每个选项
 */

public class CommonSettingItem extends FrameLayout {

    private final TextView msgView;
    private OnCommonSettingItemClickCallback clickCallback;
    private String data;

    public CommonSettingItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.common_setting_item, this);

        TextView titleView = findViewById(R.id.tv_title);
        View divisionView = findViewById(R.id.toggle_division);
        msgView = findViewById(R.id.tv_msg);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonSettingItem);
        // When the attributes are absent, the title is the meeting start-time string and the
        // divider is shown.
        int title = typedArray.getResourceId(R.styleable.CommonSettingItem_itemTitleV2, R.string.meeting_start_time);
        boolean isEnd = typedArray.getBoolean(R.styleable.CommonSettingItem_isEnd, false);
        typedArray.recycle();

        titleView.setText(title);
        divisionView.setVisibility(isEnd ? INVISIBLE : VISIBLE);


        // 回调在构造后才设置，点击时再判断
        View modifyContainer = findViewById(R.id.fl_modify_container);
        modifyContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallback != null) {
                    clickCallback.onModifyClick();
                }
            }
        });
    }

    /**
     * Changes only the displayed text; getData is unaffected.
     */
    public void setMsg(String msg) {
        if (msgView != null) {
            msgView.setText(msg);
        }
    }

    /**
     * Null becomes "", so callers need no null check.
     */
    public String getData() {
        return data == null ? "" : data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setOnCommonSettingItemClickCallback(OnCommonSettingItemClickCallback callback) {
        this.clickCallback = callback;
    }

    public interface OnCommonSettingItemClickCallback {
        void onModifyClick();
    }
}
