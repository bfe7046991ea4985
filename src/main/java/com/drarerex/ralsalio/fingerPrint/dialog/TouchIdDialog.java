/*
 * Shows a fingerprint prompt and runs one scan through FingerPrintUtil. startAuthentication starts
 * the scan with authCallback and shows the dialog only if the scan began. Showing runs onCreate,
 * which binds the views and sets the starting tip. Errors and mismatches shake the icon and change
 * the tip, while a match goes to the overridable onAuthSuccess. Each dismissal runs the listener
 * that cancels the pending scan.
 */
package com.drarerex.ralsalio.fingerPrint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fingerPrint.util.FingerPrintUtil;
import com.drarerex.ralsalio.fragments.R;

public class TouchIdDialog extends Dialog implements View.OnClickListener {

    // 图标
    private ImageView iconView;
    // TOUCHI_ID文件提示语
    private TextView tipView;
    // 取消按钮
    private TextView cancelView;

    // 可外部赋值提示语，为空则使用默认提示语
    private final String tipMessage;

    /**
     * These callbacks touch iconView and tipView, so they rely on onCreate having bound the views;
     * show() does this right after the scan starts.
     */
    FingerprintManager.AuthenticationCallback authCallback = new
            FingerprintManager.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    super.onAuthenticationError(errMsgId, errString);
                    String logMessage = "pj--onAuthenticationError()-Thread.currentThread()" + Thread.currentThread();

                    shakeIcon();
                    // Puts the framework's own error text in place of the tip; nothing here closes
                    // the dialog.
                    showMessage(errString.toString());

                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    String logMessage = "pj--onAuthenticationFailed()-Thread.currentThread()" + Thread
                            .currentThread();

                    // 动画提示错误
                    shakeIcon();
                    // A failed attempt is a read that did not match; the scan keeps running, so
                    // the user only gets feedback and can try again.
                    showMessage(context.getString(R.string.string_fingerprint_mismatch));
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult
                                                              result) {
                    super.onAuthenticationSucceeded(result);
                    String logMessage = "pj--onAuthenticationSucceeded()-Thread.currentThread()" + Thread
                            .currentThread();
                    // Goes through the hook so a subclass can use the result, such as its
                    // CryptoObject cipher, instead of the plain dismiss.
                    onAuthSuccess(result);
                }
            };

    protected void onAuthSuccess(FingerprintManager.AuthenticationResult result) {
        dismiss();
    }


    /**
     * 初始化状态
     */
    private void initDialogState() {

        // showMessage ignores a null or empty tipMessage, so the layout's own tip text stays in
        // that case.
        showMessage(tipMessage);
        // Dismissal by any route (cancel button, back key, a match, closeDialog) stops the scan;
        // FingerPrintUtil ignores the call when no scan is pending.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FingerPrintUtil.getInstance().cancelAuthentication(getContext());
            }
        });
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        tipView = (TextView) findViewById(R.id.tv_tip_info);

        cancelView.setOnClickListener(this);

        iconView = (ImageView) findViewById(R.id.ic_touch_id);
    }


    public TouchIdDialog(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Used to load strings and the shake animation inside the callbacks.
     */
    private Context context;

    public TouchIdDialog(@NonNull Context context, String tipMessage) {
        super(context, com.drarerex.ralsalio.fragments.R.style.dialog);

        this.context = context;
        this.tipMessage = tipMessage;
    }

    /**********
     * 外部可调用的方法
     *******************************************/
    public void closeDialog() {
        dismiss();
    }

    /**
     * The dialog appears only when authenticate started a scan, which needs API 23+ and enrolled
     * fingerprints. Otherwise nothing is shown.
     */
    public void startAuthentication() {
        // 这里可以通过返回值判断设备是否支持指纹，是否有添加的指纹
        if (FingerPrintUtil.getInstance().authenticate(getContext(), authCallback)) {
            show();
        }
    }

    public void showMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tipView.setText(message);
        }
    }

    /**
     * 振动提醒错误
     */
    public void shakeIcon() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shack_animation);
        // The shake is not kept after it ends, so the icon returns to its resting place.
        animation.setFillAfter(false);
        iconView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            closeDialog();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_touch_id);
        // An outside tap does not dismiss, so a stray touch cannot cancel the scan.
        setCanceledOnTouchOutside(false);
        bindViews();
        // initDialogState writes to tipView, so it must follow bindViews.
        initDialogState();
    }

}
