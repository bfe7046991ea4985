/*
 * Time-picker container that inflates its layout into itself in the constructor, so the inflated
 * views become its own children.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

//选择时间的自定义视图
public class TimePickupView extends ConstraintLayout {
    public TimePickupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.time_pick_up_view, this);
    }
}
