/*
 * Shows a dialog that asks for a meeting ID and passes any non-empty text to a callback set by the
 * host. Empty input only shows a toast. Confirming does not close the dialog, so the host decides
 * when to dismiss it. Cancel hides the shared loading indicator and closes the dialog.
 * onCreateDialog gives the window a transparent background and the base animation style, and
 * onStart sets the width on phones.
 */
package com.drarerex.ralsalio.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 输入会议ID弹窗
 */
public class InputMeetingIdDialogFragment extends DialogFragment {

    /**
     * Held only in this field, not in arguments or saved state, so the host must set it on the
     * instance it shows; while it is null, confirm only validates.
     */
    private OnInputMeetingIdDialogClickCallback clickCallback;

    public void setClickCallback(OnInputMeetingIdDialogClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The framework's default dialog is kept and only its window is restyled; the transparent
        // background lets the inflated layout's own shape show through.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BaseDialogStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.windowAnimations = R.style.BaseDialogStyle;
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_input_meeting_id, container);

        EditText meetingIdEdt = view.findViewById(R.id.et_meeting_id);
        TextView cancelTv = view.findViewById(R.id.tv_cancel);
        TextView confirmBtn = view.findViewById(R.id.tv_confirm);
        // The text is passed on exactly as typed, with no trimming, so "  " reaches the callback
        // while "" stops at the toast.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != meetingIdEdt) {
                    String meetingID = meetingIdEdt.getText().toString();

                    if (TextUtils.isEmpty(meetingID)) {
                        ToastUtil.showToast(FragmentGlobal.appContext, FragmentGlobal.appContext.getString(R.string.meeting_id_no_empty));
                        return;
                    }

                    if (null != clickCallback) {
                        clickCallback.onConfirm(meetingID);
                    }
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading indicator is hidden before the dialog is dismissed.
                LoadingUtil.dismissLoading();
                InputMeetingIdDialogFragment.this.dismiss();
            }
        });


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //设置弹窗宽度为屏幕宽度0.8
        int width = 0;
        int height = 0;
        // Sorting the two sizes makes screenWidth the shorter side in either orientation: for 1920
        // x 1080 it is 1080, so the dialog is 864 px wide and as tall as its content.
        width = DisplayUtil.getScreenWidth(getContext());
        height = DisplayUtil.getScreenHeight(getContext());
        int screenWidth = Math.min(width, height);
        int screenHeight = Math.max(width, height);

        if (getDialog() != null && getDialog().getWindow() != null) {

            // On pads the window keeps the size it got from the layout.
            if (!SystemUtil.isPad(getContext())) {
                getDialog().getWindow().setLayout((int) (screenWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Receives the raw, non-empty meeting ID each time confirm is tapped.
     */
    public interface OnInputMeetingIdDialogClickCallback {
        void onConfirm(String meetingId);
    }
}
