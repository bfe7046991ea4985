package com.drarerex.ralsalio.meetingV2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;
import com.drarerex.ralsalio_phone.utils.LogUtil;

/**
 * Hint panel for the free trial that shows how much experience time is left and forwards taps on
 * its join and create buttons to a listener set with setOnFreeMeetingHintView. updateHint sets the
 * tip text and whether the create button is enabled from a UserExperienceBean.
 */
public class FreeMeetingHintView extends ConstraintLayout {
    private final TextView tipText;
    private final View createButton;
    private View joinButton;
    private OnFreeMeetingHintView listener;

    public FreeMeetingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.free_meeting_hint_view, this);
        tipText = findViewById(R.id.tv_create_meeting_tip);
        joinButton = findViewById(R.id.btn_join_meeting);
        createButton = findViewById(R.id.btn_create_meeting);
        // Clicks are ignored while no listener is set.
        joinButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onJoinClick(v);
            }
        });
        createButton.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onCreateClick(v);
            }
        });

    }

    public void updateHint(UserExperienceBean userExperienceBean) {
        // No data hides the tip and disables creation.
        if (userExperienceBean == null) {
            tipText.setVisibility(View.GONE);
            createButton.setEnabled(false);
        } else {
            tipText.setVisibility(View.VISIBLE);
            createButton.setEnabled(true);
            // First-time users see the free video time formatted into the tip string, and the
            // create button stays enabled.
            if (userExperienceBean.isFirstCreate()) {
                String freeTip = String.format(getContext().getResources().getString(R.string.string_click_to_experience_7_day), userExperienceBean.getFreeVideoTime());
                tipText.setText(freeTip);
            } else {
                // The value comes from getExperienceDays, though it is logged as seconds. It is
                // formatted as is, so 3 is inserted into the string as 3.
                long remainSeconds = userExperienceBean.getExperienceDays();
                LogUtil.info("pj--体验剩余时间：" + remainSeconds);
                // Zero or below means the trial is used up: the create button is disabled and a
                // fixed message replaces the count.
                if (remainSeconds <= 0) {
                    createButton.setEnabled(false);
                    tipText.setText(R.string.string_experience_over);
                } else {
                    String freeTip = String.format(getContext().getResources().getString(R.string.string_experience_time_left), remainSeconds);
                    tipText.setText(freeTip);
                }
            }
        }
    }

    public void setOnFreeMeetingHintView(OnFreeMeetingHintView listener) {
        this.listener = listener;
    }

    public interface OnFreeMeetingHintView {
        void onJoinClick(View v);

        void onCreateClick(View v);
    }
}
