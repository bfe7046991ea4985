/*
 * Shows a logout confirmation dialog built from the yun_browser_exit_login layout, with a logout
 * button and a cancel button that both close it. A caller gets an instance through Builder, whose
 * createDialog makes a LogoutDialog with an empty argument bundle. The caller then registers an
 * OnYunLogoutListener with setLogoutListener to learn which button was pressed. The listener is
 * optional; without one the buttons still dismiss the dialog.
 */
package com.ralsalio.filebroswer.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vpanel.filebrowser.R;

import kale.ui.view.dialog.BaseCustomDialog;
import kale.ui.view.dialog.BaseEasyDialog;
import kale.ui.view.dialog.EasyDialog;

public class LogoutDialog extends BaseCustomDialog {

    @Override
    protected void bindViews(View view) {
        logoutButton = (Button) view.findViewById(R.id.btn_logout);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss, and a null listener only skips the
                // callback.
                if (logoutListener != null) {
                    logoutListener.onLogout();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logoutListener != null) {
                    logoutListener.onCancel();
                }
                dismiss();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.yun_browser_exit_login;
    }

    /**
     * Set only through setLogoutListener, because Builder has no way to pass it.
     */
    private OnYunLogoutListener logoutListener;
    private Button logoutButton;
    private View cancelButton;

    public static class Builder extends BaseEasyDialog.Builder<Builder> {

        private Bundle args = new Bundle();

        public Builder(@NonNull Context mContext) {
            super(mContext);
        }

        /**
         * The title is discarded; the call only keeps the builder chain going.
         */
        public Builder setTitle(String title) {
            return this;
        }

        @NonNull
        @Override
        protected EasyDialog createDialog() {
            LogoutDialog dialog = new LogoutDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void setLogoutListener(OnYunLogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public interface OnYunLogoutListener {

        void onLogout();

        void onCancel();
    }
}
