/*
 * Shows a modal dialog that asks for a user name, prefilled from the stored "user_name" value, and
 * passes a validated entry to a listener. onCreate reads the "title" and "isPushAnim" arguments
 * before onCreateDialog picks the window animation from them. onViewCreated then binds the views,
 * prefills them and wires the buttons, in that order. The caller supplies the listener through
 * setResetListener, and confirm calls it with the trimmed text before dismissing.
 */
package com.drarerex.ralsalio.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;
import com.drarerex.ralsalio_phone.utils.RegexUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import org.jetbrains.annotations.Nullable;

public class UpdateItemInfoDialog extends DialogFragment {

    private TextView titleView;
    private EditText contentEdit;
    private TextView cancelButton, confirmButton;
    private String title;
    private OnResetSingleInfoLisenner resetListener;
    private boolean pushAnim;

    /**
     * A missing bundle leaves title null and pushAnim false, which gives the fade animation and
     * keeps the layout's own title text.
     */
    private void readArguments() {

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        title = (String) arguments.get("title");
        pushAnim = arguments.getBoolean("isPushAnim");
    }

    @MainThread
    private void bindViews(View rootView) {

        titleView = rootView.findViewById(R.id.title);
        contentEdit = rootView.findViewById(R.id.edit_content);
        cancelButton = rootView.findViewById(R.id.cancel);
        confirmButton = rootView.findViewById(R.id.confirm);
    }

    /**
     * The cursor is moved to the end of the prefilled name so typing appends to it; an empty
     * stored name leaves the field blank.
     */
    @MainThread
    private void fillUserName() {

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        final String userName = SpUtil.getString3(getContext(), "user_name", "");
        if (!TextUtils.isEmpty(userName)) {
            contentEdit.setText(userName);
            contentEdit.setSelection(userName.length());
        }
    }

    private void bindClickListeners() {
        // With the dialog non-cancelable, back presses and outside touches are ignored, so only
        // the cancel and confirm buttons close it.
        setCancelable(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs on the trimmed text. Blank input only shows a toast and keeps
                // the dialog open. Text rejected by RegexUtil.isValidName gets the length message
                // when it has fewer than 2 or more than 30 characters, such as a single letter,
                // and the generic message otherwise.
                final String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                {
                    ToastUtil.showToast(getContext(), getString(R.string.enterNamePlease));
                }
                else
                    if (!RegexUtil.isValidName(content)) {
                        if (content.length() < 2 || content.length() > 30){
                            ToastUtil.showToast(getContext(), getString(R.string.name_length_error_toast));
                            return;
                        }
                        ToastUtil.showToast(getContext(),getString(R.string.name_other_error_toast));
                        return;
                    }
                    else
                    {

                        // resetListener has to be set before the user can confirm, since it is
                        // called without a null check; the dialog closes only after the listener
                        // returns.
                        resetListener.onInfoSubmitted(content);
                        dismiss();
                    }
            }
        });
    }

    /**
     * The views are looked up in onViewCreated, so setHint and setTitle may only be called after
     * the view exists; empty values are ignored.
     */
    public void setHint(String hint)
    {
        if (!TextUtils.isEmpty(hint)) {
            contentEdit.setHint(hint);
        }
    }

    public void setResetListener(OnResetSingleInfoLisenner resetListener) {
        this.resetListener = resetListener;
    }

    public void setTitle(String newTitle)
    {
        if (!TextUtils.isEmpty(newTitle)) {
            titleView.setText(newTitle);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        // Set here, before onCreateDialog runs, so the dialog is built without a title bar.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (null != window) {
            window.setGravity(8);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // pushAnim comes from readArguments in onCreate, which runs before this method.
            if (pushAnim) {
                window.setWindowAnimations(R.style.settingsStylePush);
            } else {
                window.setWindowAnimations(R.style.settingsStyleFade);
            }
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_item_info, container, false);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Sized on every resume to 80% of screen width and 28% of screen height, truncated: a 1080
        // by 2340 screen gives 864 by 655.
        int width_w = DisplayUtil.getScreenWidth(getContext());
        int height_h = DisplayUtil.getScreenHeight(getContext());
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int) (width_w * 0.8), (int) (height_h * 0.28));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        fillUserName();
        bindClickListeners();
    }

    interface OnResetSingleInfoLisenner {
        void onInfoSubmitted(String content);
    }
}
