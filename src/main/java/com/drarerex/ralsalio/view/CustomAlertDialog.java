/*
 * Shows a confirm-and-cancel dialog with no title, built on a DialogFragment. Builder resolves the
 * message and button texts from string resources through the activity and stores them, with the
 * two click callbacks, in AlertParams. Builder.show creates the fragment, copies the callbacks
 * onto it and installs an OnViewCreatedLisetner; that callback writes the texts once bindViews has
 * found the views during onViewCreated. onCreateDialog makes the window background transparent,
 * and onStart sizes the window to 40% of the longer screen side with content height. Either button
 * runs its callback, if one is set, and then dismisses the dialog.
 */
package com.drarerex.ralsalio.view;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 自定义AlertDialog，类似android的AlertDialog，使用DialogFragment来实现。可通过builder来设置点击事件，按钮文字等。
 */
public class CustomAlertDialog extends DialogFragment {
    /****************************TAG******************************/
    private static final String TAG = "CustomAlertDialog";
    /****************************TAG******************************/

    /****************************Values******************************/
    private final double widthRatio = 0.40;
    /****************************Values******************************/

    /****************************Views******************************/
    private TextView messageView;//内容
    private Button confirmButton;//确认
    private Button cancelButton;//取消
    /****************************Views******************************/

    /****************************Interface******************************/
    OnBtnClickedListener confirmListener;
    OnBtnClickedListener cancelListener;
    private Builder.OnViewCreatedLisetner viewCreatedListener;
    /****************************Interface******************************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before onCreateDialog builds the dialog, for STYLE_NO_TITLE to
        // take effect.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // A fully transparent window background leaves only the inflated layout's own
            // background visible.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));//透明背景
            LogUtil.printVerbose(TAG, "onCreateDialog设置了背景色:透明");
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_alert_dialog, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Taking the larger of width and height makes the result the same in either orientation:
        // on a 1920x1080 screen it is 1920, so targetWidth = (int) (1920 * 0.40) = 768 px.
        int screenWidth = Math.max(DisplayUtil.getScreenWidth(getContext()), DisplayUtil.getScreenHeight(getContext()));
        // Without a dialog or window there is nothing to size, so the layout is left unchanged.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        int targetWidth = (int) (screenWidth * widthRatio);

        // Runs on every onStart, so the width is recomputed each time the dialog starts again.
        getDialog().getWindow().setLayout(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because setButtonListeners uses the button fields it fills.
        bindViews(view);
        this.setButtonListeners();
    }

    //按钮点击事件
    private void setButtonListeners() {
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
                // dismiss runs whether or not a callback is set, so every tap closes the dialog.
                dismiss();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
                dismiss();
            }
        });
    }

    private void bindViews(@NonNull View contentView) {
        this.messageView = contentView.findViewById(R.id.message);
        this.confirmButton = contentView.findViewById(R.id.btn_confirm);
        this.cancelButton = contentView.findViewById(R.id.btn_cancel);
        // Builder.createDialog sets the listener; a dialog restored by the fragment manager has
        // none, so its texts are skipped. Texts are applied here because the views only exist now.
        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated();
        }
    }

    private void showInActivity(AppCompatActivity activity) {
        // The tag is the simple class name, so every instance shown this way uses the same tag.
        this.show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }

    public void setOnViewCreatedListener(Builder.OnViewCreatedLisetner viewCreatedListener) {
        this.viewCreatedListener = viewCreatedListener;
    }

    public interface OnBtnClickedListener {
        void onClick();
    }

    /**
     * CustomAlertDialog建造者。
     */
    public static class Builder {
        /**
         * Holds every value set on this Builder until show; one AlertParams is shared by all
         * dialogs this Builder creates.
         */
        final AlertParams params;

        public Builder(AppCompatActivity appCompatActivity) {
            this.params = new AlertParams(appCompatActivity);
        }

        private CustomAlertDialog createDialog() {
            final CustomAlertDialog dialog = new CustomAlertDialog();

            // The callbacks are copied when the dialog is created, so setter calls made after show
            // do not reach this dialog.
            dialog.confirmListener = this.params.confirmListener;
            dialog.cancelListener = this.params.cancelListener;

            // The callback reads params when the views are created, not now, so it sees the values
            // held at that moment.
            dialog.setOnViewCreatedListener(new OnViewCreatedLisetner() {
                @Override
                public void onViewCreated() {
                    LogUtil.printVerbose("mk", "mTvMessage setText");
                    // The helpers turn a null text into "", so a button whose setter was never
                    // called shows an empty label.
                    setButtonText(dialog.confirmButton, params.confirmText);
                    setButtonText(dialog.cancelButton, params.cancelText);
                    setTextViewText(dialog.messageView, params.message);
                }
            });
            return dialog;
        }

        private void setButtonText(Button button, String text) {
            if (button == null) {
                return;
            }
            if (text == null) {
                text = "";
            }
            button.setText(text);
        }

        private void setTextViewText(TextView tv, String text) {
            if (tv == null) {
                LogUtil.printVerbose("mk", "tv 为空 setText失败");
                return;
            }
            if (text == null) {
                text = "";
            }
            tv.setText(text);
        }

        /**
         * The string is resolved at once; an unknown id makes getString throw
         * Resources.NotFoundException.
         */
        public Builder setMessage(@StringRes int stringId) {
            this.params.message = this.params.activity.getString(stringId);
            return this;
        }

        public Builder setCancelButton(@StringRes int stringId, OnBtnClickedListener listener) {
            this.params.cancelText = this.params.activity.getString(stringId);
            this.params.cancelListener = listener;
            return this;
        }


        /**
         * Stores both text and callback, so a later call replaces the earlier pair.
         */
        public Builder setConfirmButton(int stringId, OnBtnClickedListener listener) {
            this.params.confirmText = this.params.activity.getString(stringId);
            this.params.confirmListener = listener;
            return this;
        }



        /**
         * Returns the shown dialog so the caller can keep it, for example to dismiss it later.
         */
        public CustomAlertDialog show() {
            CustomAlertDialog customAlertDialog = createDialog();
            customAlertDialog.showInActivity(this.params.activity);
            return customAlertDialog;
        }

        interface OnViewCreatedLisetner {
            void onViewCreated();
        }
    }

    /**
     * Plain holder: every field except activity stays null until its setter runs.
     */
    static class AlertParams {
        public AppCompatActivity activity;
        String message;
        String confirmText;
        String cancelText;

        OnBtnClickedListener confirmListener;
        OnBtnClickedListener cancelListener;

        AlertParams(AppCompatActivity activity) {
            this.activity = activity;
        }
    }
}
