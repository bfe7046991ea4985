/*
 * Dialog that collects a new nickname and reports the outcome to an optional listener. Cancel
 * notifies the listener and closes the dialog. Confirm trims the input, rejects an empty or badly
 * formed name with a toast, and passes an accepted name to the listener without closing the dialog
 * itself.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDialog;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName ResetNameDialog
 * @Description 设置 修改昵称弹窗
 */
public class ResetNameDialog extends AppCompatDialog {
    /**
     * Optional listener; both buttons check it for null, so the dialog still works when none is
     * set.
     */
    private OnDialogButtonClickListener dialogButtonClickListener;
    // 取消按钮
    private View cancelButton;
    // 确定按钮
    private View confirmButton;

    private EditText nameInput;


    public ResetNameDialog(Context context) {
        super(context);
    }

    public ResetNameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnDialogButtonClickListener {
        void onCancel();

        void onConfirm(String name);
    }

    /**
     * Accepts 3 to 16 characters, each a word character or in the range U+0391 to U+FFE5. For
     * example, "ab" fails on length, "a b c" fails the pattern because a space is outside the
     * class, and "abc" passes. The pattern is compiled again on every call.
     */
    private boolean isValidName(String name){
        String regx = "^[\\u0391-\\uFFE5\\w]+$";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(name);
        return name.length()>2&&(matcher.matches()) && (name.length()<=16);
    }

    public void setDialogButtonClickListener(OnDialogButtonClickListener l) {
        this.dialogButtonClickListener = l;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reset_name);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        nameInput = findViewById(R.id.et_newName);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogButtonClickListener != null) {
                    dialogButtonClickListener.onCancel();
                }
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is checked before the rule so that a blank entry gets its own prompt
                // rather than the name-rule message.
                String name = nameInput.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.enterNamePlease));
                    return;
                }
                if(!isValidName(name)){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.userNameRule));
                    return;
                }
                // Confirm does not call dismiss, so the dialog stays open unless the listener
                // closes it.
                if (dialogButtonClickListener != null) {
                    dialogButtonClickListener.onConfirm(name);
                }
            }
        });
    }
}
