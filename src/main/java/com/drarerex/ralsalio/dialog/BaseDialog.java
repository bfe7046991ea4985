/*
 * Base for dialog fragments that share one frame: a title bar, a close button and a content area.
 * onCreateDialog gives the window a transparent background and the BaseDialogStyle animations, and
 * onCreateView inflates the frame. onViewCreated binds the frame's views and fills the content
 * area from the subclass layout id, or from createContentView when that id is 0. onStart sizes the
 * window from the screen's sides.
 */
package com.drarerex.ralsalio.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.DisplayUtil;

import org.jetbrains.annotations.Nullable;

public abstract class BaseDialog extends DialogFragment {

    private LinearLayout rootLayout;

    private View titleLayout;
    private TextView titleView;

    @LayoutRes
    protected abstract int getLayoutId();
    /**
     * Used only when getLayoutId returns 0; a null result leaves the content area empty.
     */
    protected View createContentView(ViewGroup container) {
        return null;
    }
    /**
     * Works only after onViewCreated has bound titleView, so subclasses call it from their own
     * onViewCreated after super.
     */
    protected void setTitle(String title) {
        titleView.setText(title);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setWindowAnimations(R.style.BaseDialogStyle);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.BaseDialogStyle;
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The frame's root must be a LinearLayout, since it is kept here and later supplies layout
        // params to subclass content.
        rootLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.base_dialog, container, false);
        return rootLayout; 
    }

    @Override
    public void onStart() {
        super.onStart();
        int screenWidth =  DisplayUtil.getScreenWidth(getContext());
        int screenHeight = DisplayUtil.getScreenHeight(getContext());
        // Example: 1920 by 1080 gives 1209 by 604 pixels (63 and 56 percent, truncated). Taking
        // max and min gives the same result in portrait.
        int w = Math.max(screenWidth, screenHeight);
        int h = Math.min(screenWidth, screenHeight);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout((int)(w * 0.63), (int)(h * 0.56));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout = view.findViewById(R.id.fl_title);
        titleView = view.findViewById(R.id.tv_title);

        View closeBtn = view.findViewById(R.id.iv_close);
        FrameLayout contentLayout = view.findViewById(R.id.fl_content);

        if (getLayoutId() != 0) {
            // Inflated with attachToRoot false, so rootLayout only provides layout params and the
            // view is then added to the content area.
            contentLayout.addView(LayoutInflater.from(getContext()).inflate(getLayoutId(), rootLayout, false));
        } else {
            if (createContentView((ViewGroup) view) != null) {
                contentLayout.addView(createContentView((ViewGroup) view));
            }
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only dismisses; nothing is reported to the host.
                dismiss();
            }
        });
    }

}
