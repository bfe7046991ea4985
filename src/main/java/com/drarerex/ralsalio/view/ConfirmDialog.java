/*
 * Two-button confirm dialog whose constructors choose the layout and texts, which onCreate then
 * applies. The title-and-content constructor uses dialog_confirm. The other text constructors use
 * dialog_confirm_no_title and can also replace the button labels. Each button calls the listener
 * and then dismisses when a listener is set, and otherwise falls back to onCancelClick or
 * onConfirmClick.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.drarerex.ralsalio.fragments.R;

import javax.annotation.Nullable;

public class ConfirmDialog extends AppCompatDialog {

    private OnDialogButtonClickListener listener;
    private Button cancelButton;
    private Button confirmButton;
    private TextView titleText;
    private TextView contentText;
    private String content;
    private String confirmText;
    private String cancelText;
    /**
     * Can be set before the dialog is created; onCreate applies the stored value.
     */
    private boolean contentVisible = true;
    private String title;
    private int layoutRes = R.layout.dialog_confirm;

    public ConfirmDialog(Context context, String title, String content) {
        super(context, R.style.dialog);
        this.title = title;
        this.content = content;
    }

    public ConfirmDialog(Context context, String content) {
        super(context, R.style.dialog);
        layoutRes = R.layout.dialog_confirm_no_title;
        this.title = null;
        this.content = content;
    }

    public ConfirmDialog(Context context, String content, String confirmButtonText,
                         String cancelButtonText) {
        super(context, R.style.dialog);
        layoutRes = R.layout.dialog_confirm_no_title;
        this.title = null;
        this.content = content;
        this.confirmText = confirmButtonText;
        this.cancelText = cancelButtonText;
    }

    /**
     * Leaves the title, content and button texts null. onCreate then keeps the layout's title and
     * button labels and sets the content view to null text.
     */
    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Default cancel action, used when no listener is set; subclasses may override it.
     */
    public void onCancelClick() {
        dismiss();
    }

    public void onConfirmClick() {
        dismiss();
    }

    public void setContentVisible(boolean visible) {
        contentVisible = visible;
        // Before onCreate the content view does not exist yet, so only the flag is stored.
        if (null == contentText) return;
        contentText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnDialogButtonClickListener(
            OnDialogButtonClickListener onDialogButtonClickListener) {
        listener = onDialogButtonClickListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);

        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        contentText = findViewById(R.id.tv_content);
        // The title view is looked up only when a title was given, so the no-title layout need not
        // contain tv_title.
        if (!TextUtils.isEmpty(title)) {
            titleText = findViewById(R.id.tv_title);
            titleText.setText(title);
        }

        if (null != contentText) {
            contentText.setText(content);
        }
        if (null != contentText) {
            contentText.setVisibility(contentVisible ? View.VISIBLE : View.GONE);
        }

        // A null or empty label leaves the layout's own button text.
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog dismisses itself after the callback, and
                // onCancelClick is not called.
                if (null != listener) {
                    listener.onCancel();
                    dismiss();
                } else
                    onCancelClick();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, onConfirmClick is skipped and the dialog dismisses itself
                // after onConfirm.
                if (null != listener) {
                    listener.onConfirm();
                    dismiss();
                } else onConfirmClick();
            }
        });
    }

}
