/*
 * Inflates the same meeting_list_item layout as the list adapter directly into this FrameLayout,
 * so the row can also be placed from XML.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class MeetingListItem extends FrameLayout {

    public MeetingListItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.meeting_list_item, this);
    }

}
