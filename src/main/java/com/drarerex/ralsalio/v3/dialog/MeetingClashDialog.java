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
 * 预约时间与已有会议冲突的提示，确认后仍然预约
 */
public class MeetingClashDialog extends DialogFragment {
    private OnMeetingClashClickCallback callback;

    public interface OnMeetingClashClickCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * args: LAST_MEETING_KEY = 冲突会议的信息
     */
    public static MeetingClashDialog newInstance(Bundle args) {
        MeetingClashDialog dialog = new MeetingClashDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setCallback(OnMeetingClashClickCallback callback) {
        this.callback = callback;
    }

    protected String getContent() {
        String lastMeeting = getArguments() == null ? "" : getArguments().getString("LAST_MEETING_KEY", "");
        return getString(R.string.string_meeting_clash_content, lastMeeting);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirm, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.confirm_dialog_title);
        ((TextView) view.findViewById(R.id.tv_content)).setText(getContent());
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                } else {
                    dismiss();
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
