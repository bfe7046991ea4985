/*
 * Labelled icon button backed by a CheckBox, with a normal and a selected icon and title read from
 * XML attributes. Every change of the check state is reported to the listener's onClick. The
 * selected look and onCheckedChanged follow only when switching has been enabled and the current
 * self session has role 3. applyCheckedState sets the look directly and fires no callback.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import org.jetbrains.annotations.Nullable;

public class CheckBoxButton extends LinearLayout {

    private CheckBox checkBox;
    private ImageView iconView;
    private TextView textView;
    /**
     * False until setCanSwitchCheckState(true) is called. While it is false, a tap still flips the
     * CheckBox but leaves the icon and title unchanged.
     */
    private boolean canSwitchCheckState;

    @DrawableRes
    private int iconRes;
    @DrawableRes
    private int tempIconRes;
    private String text;
    private OnBtnClickListener clickListener;
    private final int selIconRes;
    private final int norIconRes;
    private final int norTitleRes;
    private final int selTitleRes;

    public CheckBoxButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxButton);
        // Each attribute falls back to a built-in resource when it is absent. Both icons default
        // to icon_file_menu, so without sel_res the icon does not change on selection.
        norIconRes = ta.getResourceId(R.styleable.CheckBoxButton_nor_res, R.drawable.icon_file_menu);
        selIconRes = ta.getResourceId(R.styleable.CheckBoxButton_sel_res, R.drawable.icon_file_menu);
        norTitleRes = ta.getResourceId(R.styleable.CheckBoxButton_ttitle_res, R.string.menu);
        selTitleRes = ta.getResourceId(R.styleable.CheckBoxButton_sel_title_res, R.string.unlock_ui);
        ta.recycle();

        LayoutInflater.from(context).inflate(R.layout.checkbox_btn, this);

        initViews();
    }

    private void initViews() {
        checkBox = findViewById(R.id.check_box);
        iconView = findViewById(R.id.iv_icon);
        textView = findViewById(R.id.tv_text);
        iconView.setBackgroundResource(norIconRes);
        textView.setText(norTitleRes);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This is reported before any other check, so onClick fires on every state change,
                // even when the look is then left unchanged.
                if (null != clickListener) {
                    clickListener.onClick(CheckBoxButton.this);
                }

                if (!canSwitchCheckState){
                    return;
                }
                // A missing self session, or a role other than 3, leaves both the look and
                // onCheckedChanged untouched, although the CheckBox has already flipped.
                SessionData sessionData = MeetingSessionManager.getInstance().getSelfSession();
                if (sessionData == null) {
                    return;
                }
                if (3 == sessionData.role) {
                    if (null != clickListener) {
                        // The listener receives the new state before the icon and title are
                        // swapped.
                        clickListener.onCheckedChanged(CheckBoxButton.this, isChecked);
                    }
                    if (isChecked) {
                        iconView.setBackgroundResource(selIconRes);
                        textView.setText(selTitleRes);
                        textView.setTextColor(Color.parseColor("#f99f34"));
                    } else {
                        iconView.setBackgroundResource(norIconRes);
                        textView.setText(norTitleRes);
                        textView.setTextColor(Color.parseColor("#303336"));
                    }
                }
            }
        });
    }

    /**
     * Replaces the shown icon straight away. The next check change or applyCheckedState puts
     * norIconRes or selIconRes back.
     */
    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        this.tempIconRes = iconRes;
        iconView.setBackgroundResource(this.iconRes);
    }

    public void setTempIconRes(@DrawableRes int iconRes) {
        this.tempIconRes = iconRes;
    }

    public void setText(String text) {
        this.text = text;
        // Overrides the title until the next check change or applyCheckedState sets a title
        // resource again.
        textView.setText(text);
    }

    /**
     * Changes only the look. The CheckBox's own checked state and the listener are left alone, so
     * the CheckBox and the look can disagree.
     */
    public void applyCheckedState(boolean isChecked) {
        if (isChecked) {
            iconView.setBackgroundResource(selIconRes);
            textView.setTextColor(Color.parseColor("#f99f34"));
            textView.setText(selTitleRes);
        } else {
            iconView.setBackgroundResource(norIconRes);
            textView.setTextColor(Color.parseColor("#303336"));
            textView.setText(norTitleRes);
        }
    }

    public void setCanSwitchCheckState(boolean canSwitchCheckState) {
        this.canSwitchCheckState = canSwitchCheckState;
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.clickListener = onBtnClickListener;
    }

    public interface OnBtnClickListener {
        void onClick(View view);

        void onCheckedChanged(View view, boolean isChecked);
    }
}
