/*
 * Shows a meeting dialog with exit, close and cancel buttons; each button calls the matching
 * listener method, if a listener is set, then dismisses. The constructor used picks the layout and
 * the texts. The theme-only constructor uses dialog_confirm, the content-only one uses
 * dialog_confirm_no_title with no title, and the five-argument one keeps dialog_exit_close_meeting
 * and sets which actions show. onCreate inflates that layout, fills the title and content, and
 * sets button visibility from showActions and singleAction.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

/**
 * 退出或者关闭会议的弹窗。
 */
public class ExitCloseMeetingDialog extends AppCompatDialog {

    /**
     * The default is kept only by the five-argument constructor; the other two replace it.
     */
    private int layoutRes = R.layout.dialog_exit_close_meeting;
    private String title;
    private String content;
    private boolean showActions;
    /**
     * Read only when showActions is true; true hides the exit button and leaves the close button.
     */
    private boolean singleAction; // 是否只显示一个按钮
    private OnExitCloseMeetingDialogClickListener clickListener;
    private View exitButton;
    private View closeButton;
    private TextView contentText;
    private TextView titleText;
    private boolean contentVisible;

    /**
     * Leaves title, content and showActions at their defaults, so onCreate hides the close button.
     */
    public ExitCloseMeetingDialog(Context context, int theme) {
        super(context, theme);
        layoutRes = R.layout.dialog_confirm;
    }

    public ExitCloseMeetingDialog(Context context, String content) {
        super(context, R.style.dialog);
        layoutRes = R.layout.dialog_confirm_no_title;
        title = null;
        this.content = content;
    }

    public ExitCloseMeetingDialog(Context context, String title,
                                  String content, boolean showActions, boolean singleAction) {
        super(context, R.style.dialog);
        this.title = title;
        this.content = content;
        this.showActions = showActions;
        this.singleAction = singleAction;
    }

    /**
     * Before onCreate the views are null, so only the field is stored for onCreate to read.
     */
    public void setContentVisible(boolean contentVisible) {
        this.contentVisible = contentVisible;
        if (contentText == null) return;
        contentText.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
    }

    public void setClickListener(OnExitCloseMeetingDialogClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain btn_close, btn_exit and btn_cancel, which are used without null
        // checks, and tv_title whenever title is non-empty; tv_content is optional.
        setContentView(layoutRes);

        closeButton = findViewById(R.id.btn_close);
        exitButton = findViewById(R.id.btn_exit);
        View cancelButton = findViewById(R.id.btn_cancel);
        contentText = findViewById(R.id.tv_content);
        titleText = findViewById(R.id.tv_title);
        // A null or empty title leaves whatever text the layout gives tv_title.
        if (!TextUtils.isEmpty(title)) titleText.setText(title);
        if (contentText != null) contentText.setText(content);
        if (contentText != null) contentText.setVisibility(contentVisible ? View.GONE : View.VISIBLE);

        if (showActions) {
            if (singleAction) {
                closeButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
            }
        } else {
            closeButton.setVisibility(View.GONE);
            // Without actions, the close button is hidden and the exit button gets the left-button
            // background.
            exitButton.setBackgroundResource(R.drawable.setting_btn_left_bg);
        }

        // The click handlers read clickListener when tapped, so a listener set after show still
        // takes effect.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCancel();
                }
                ExitCloseMeetingDialog.this.dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onExitMeeting();
                }
                ExitCloseMeetingDialog.this.dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseMeeting();
                }
                ExitCloseMeetingDialog.this.dismiss();
            }
        });
    }
}
