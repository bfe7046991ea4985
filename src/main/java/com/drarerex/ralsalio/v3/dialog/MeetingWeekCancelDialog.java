package com.drarerex.ralsalio.v3.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

/**
 * 取消周期会议：仅取消本次或取消整个周期
 */
public class MeetingWeekCancelDialog extends DialogFragment {
    private OnMeetingWeekClashClickCallback callback;

    public interface OnMeetingWeekClashClickCallback {
        void onCancel();

        void onDeleteLoop();

        void onDeleteCurrent();
    }

    public void setCallback(OnMeetingWeekClashClickCallback callback) {
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_meeting_week_option, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.string_week_cancel_title);
        ((TextView) view.findViewById(R.id.btn_current)).setText(R.string.string_delete_current_meeting);
        ((TextView) view.findViewById(R.id.btn_loop)).setText(R.string.string_delete_loop_meeting);
        view.findViewById(R.id.btn_current).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeleteCurrent();
                }
            }
        });
        view.findViewById(R.id.btn_loop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeleteLoop();
                }
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        return view;
    }
}
