/*
 * Row showing a fixed title and a changing value in the attendee information. The title is read
 * once from the attendInfoTitle attribute, falling back to the meeting start-time string. setValue
 * updates the value text afterward.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.fragments.R;

/**
 * 参会信息中的一项：标题与内容
 */

public class AttendInfoItem extends ConstraintLayout {

    private final TextView titleView;
    private final TextView valueView;

    public AttendInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated with this view as root, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.attend_info_msg_item, this);

        //获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttendInfoItem);
        int itemTitle = typedArray.getResourceId(R.styleable.AttendInfoItem_attendInfoTitle, R.string.attend_info_meeting_start_time);
        typedArray.recycle();

        titleView = findViewById(R.id.tv_attend_info_title);

        valueView = findViewById(R.id.tv_attend_info);

        titleView.setText(itemTitle);
    }

    /**
     * Null or empty values show "--", so the row never looks blank.
     */
    public void setValue(String value) {
        if (TextUtils.isEmpty(value)) {
            valueView.setText("--");
        } else {
            valueView.setText(value);
        }
    }
}
