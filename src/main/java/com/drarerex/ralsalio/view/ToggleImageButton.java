/*
 * Image view that keeps an on/off flag and shows one of two background drawables to match it. The
 * attribute constructor reads the starting state and both drawables from the ToggleImageButton
 * styleable, falling back to circl_sel and circl_nor, and applies the matching background. turnOn,
 * turnOff and toggle always change the flag and the background together.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

/**
 * 支持状态保存状态 并实现自适应根据该状态显示对应背景的按钮
 * 通过 {@link ToggleImageButton#turnOff() 设置关闭}
 * 通过 {@link ToggleImageButton#turnOn() 设置打开}
 * 通过 {@link ToggleImageButton#toggle() 设置状态切换}
 * 即设置不同的背景或者触发{@link ToggleImageButton#toggle() 背景切换}
 */
public class ToggleImageButton extends AppCompatImageView {

    /**
     * Both ids stay 0 when the view is built with the one-argument constructor, because no
     * attributes are read.
     */
    private int onBackgroundRes;

    private int offBackgroundRes;

    private boolean toggleState;

    public ToggleImageButton(Context context) {
        super(context, null);
    }

    public void turnOff() {
        // Does nothing if already off, so the background is not set again.
        if (!toggleState) return;

        toggleState = false;
        setBackgroundResource(offBackgroundRes);
    }

    public void turnOn() {
        if (toggleState) return;

        toggleState = true;
        setBackgroundResource(onBackgroundRes);
    }

    public void toggle() {
        // Flips first and then applies the background for the new state; for example, off becomes
        // on and shows onBackgroundRes.
        toggleState = !toggleState;
        if (toggleState) {
            setBackgroundResource(onBackgroundRes);
        } else {
            setBackgroundResource(offBackgroundRes);
        }
    }

    public boolean getToggleState() {
        return toggleState;
    }

    public ToggleImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // With null attributes the ids stay 0, the state stays false and no background is set.
        if (null == attrs) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleImageButton);

        toggleState = typedArray.getBoolean(R.styleable.ToggleImageButton_toggleState, false);
        onBackgroundRes = typedArray.getResourceId(R.styleable.ToggleImageButton_src_toggle_on, R.drawable.circl_sel);
        offBackgroundRes = typedArray.getResourceId(R.styleable.ToggleImageButton_src_toggle_off, R.drawable.circl_nor);

        if (toggleState) {
            setBackgroundResource(onBackgroundRes);
        } else {
            setBackgroundResource(offBackgroundRes);
        }

        // Recycled only after every value has been read and the background applied.
        typedArray.recycle();
    }

}
