/*
 * Container that inflates camera_close_view into itself. Only the attribute constructor used by
 * XML inflation inflates it; the context-only constructor leaves the layout empty.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.fragments.R;

public class CameraCloseView extends ConstraintLayout {

    public CameraCloseView(Context context) {
        super(context, null);
    }

    public CameraCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.camera_close_view, this);
    }
}
