package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.drarerex.ralsalio.eventbus.SwitchPenEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Switch between the normal pen and the highlighter in the pen settings panel. Each change is
 * handed to the listener and posted as a SwitchPenEvent (true = highlighter).
 */
public class PenSwitchView extends Switch implements CompoundButton.OnCheckedChangeListener {

    public interface OnPenSwitchChangedListener {
        void onPenSwitchChanged(boolean toggled);
    }

    private OnPenSwitchChangedListener onPenSwitchChangedListener;

    public PenSwitchView(Context context) {
        this(context, null);
    }

    public PenSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    public void setOnPenSwitchChangedListener(OnPenSwitchChangedListener listener) {
        this.onPenSwitchChangedListener = listener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (onPenSwitchChangedListener != null) {
            onPenSwitchChangedListener.onPenSwitchChanged(isChecked);
        }
        EventBus.getDefault().post(new SwitchPenEvent(isChecked));
    }
}
