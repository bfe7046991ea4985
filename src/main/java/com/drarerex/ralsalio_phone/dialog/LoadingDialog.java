/*
 * Shows a centered, non-cancelable loading dialog on a transparent background whose single text
 * view reports progress as a percentage or shows free text. Callers toggle the text with
 * setProgressVisible, then feed it numbers through updateProgress or strings through showText.
 */
package com.drarerex.ralsalio_phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.R;
import com.drarerex.ralsalio_phone.utils.LogUtil;

public class LoadingDialog extends Dialog {

    private final TextView progressText; // 进度条文本
    private boolean progressShown;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        // Must run before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_loading_frag);

        progressText = findViewById(R.id.tv_loading_progress);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // Back presses and outside touches do not close it; only a dismiss call does.
        setCancelable(false);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressText.setVisibility(View.VISIBLE);
        } else {
            // Hiding resets the text to 0% so the next time it is shown it does not carry over the
            // previous progress.
            progressText.setText("0%");
            progressText.setVisibility(View.GONE);
        }
    }

    public void showText(String text) {
        progressText.setVisibility(View.VISIBLE);
        progressText.setText(text);
    }

    /**
     * Changes only the text, not visibility, so a hidden label stays hidden; e.g. 42 becomes
     * "42%".
     */
    public void updateProgress(int progress) {
        LogUtil.printVerbose("TAG", "updateLoadingProgress: " + progress);
        progressText.setText(progress + "%");
    }

    @Override
    protected void onStart() {
        super.onStart();
        setupViews();
    }

    private void setupViews(){}

    public void dismissAll(){}
}
