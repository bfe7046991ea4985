package com.drarerex.ralsalio.CameraPreview;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ViewCompat2 {

    /**
     * The display the view is attached to, or the default display when it is not attached.
     */
    public static Display getDisplay(View view) {
        Display display = view.getDisplay();
        if (display == null) {
            WindowManager windowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
        }
        return display;
    }
}
