/*
 * Plain dialog that shows a call animation centred on a transparent window. The constructor does
 * all the setup: it sets the layout, puts the animation drawable behind the image view and starts
 * it, then centres the window. The dialog cannot be cancelled, so the code that shows it must also
 * dismiss it.
 */
package com.drarerex.ralsalio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

public class CallingDialog extends Dialog {

    private final View animView;

    public CallingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.calling_anim_layout);
        animView = findViewById(R.id.iv_calling);
        AnimationDrawable animationDrawable = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.calling_animation);
        animView.setBackgroundDrawable(animationDrawable);
        animationDrawable.start();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // Back presses and outside touches do not close it.
        setCancelable(false);
    }
}
