/*
 * Shows a dialog that asks for a classroom password and passes any non-empty text to a callback
 * set by the host. Empty input only shows a toast. The edit field is kept in a field so the host
 * can fill it through setPwdText once the view exists. Confirming leaves the dialog open. Cancel
 * closes the dialog and the shared loading indicator. The window is made transparent and given the
 * base animation style, and onStart sets the width on phones.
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

//课堂密码弹窗
public class InputPwdDialogFragment extends DialogFragment {

    private OnInputPwdDialogClickCallback clickCallback;
    /**
     * Set in onCreateView and null before then, which is why setPwdText checks it.
     */
    private EditText pwdEditText;


    /**
     * Has an effect only after onCreateView has run; before that the text is dropped. Moving the
     * cursor to the end lets the user keep typing after the filled text, e.g. the cursor sits at
     * index 4 after "1234".
     */
    public void setPwdText(String pwdText) {
        if (pwdEditText != null) {
            pwdEditText.setText(pwdText);
            pwdEditText.setSelection(pwdEditText.getText().length());
        }
    }

    /**
     * Not kept in saved state, so it has to be set again on any new instance the host shows.
     */
    public void setClickCallback(OnInputPwdDialogClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the default dialog and only changes its window's background and animations.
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
        View view = inflater.inflate(R.layout.dialog_fragment_input_pwd, container);

        pwdEditText = view.findViewById(R.id.et_pwd);
        TextView cancelTv = view.findViewById(R.id.tv_cancel);
        TextView confirmBtn = view.findViewById(R.id.tv_confirm);
        // The password goes to the callback untrimmed, so only a truly empty field is rejected,
        // and the dialog stays open either way.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != pwdEditText) {
                    String password = pwdEditText.getText().toString();

                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.showToast(FragmentGlobal.appContext, FragmentGlobal.appContext.getString(R.string.set_password_place_holder));
                        return;
                    }

                    if (null != clickCallback) {
                        clickCallback.onConfirm(password);
                    }
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the dialog is dismissed first and the loading indicator hidden second.
                InputPwdDialogFragment.this.dismiss();
                LoadingUtil.dismissLoading();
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
        // Taking the min and max makes the width follow the shorter screen side: for 2400 x 1080
        // it is 1080, so the window is 864 px wide.
        width = DisplayUtil.getScreenWidth(getContext());
        height = DisplayUtil.getScreenHeight(getContext());
        int screenWidth = Math.min(width, height);
        int screenHeight = Math.max(width, height);

        if (getDialog() != null && getDialog().getWindow() != null) {

            // Pads keep the layout's own window size.
            if (!SystemUtil.isPad(getContext())) {
                getDialog().getWindow().setLayout((int) (screenWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }


    /**
     * Called with the non-empty password text on each confirm tap.
     */
    public interface OnInputPwdDialogClickCallback {
        void onConfirm(String pwd);
    }
}
