/*
 * A loading indicator view: it inflates a layout holding a ProgressBar and keeps a reference to
 * that bar. It has no behavior beyond the inflated layout.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class LoadingV3Progressbar extends FrameLayout {
    private ProgressBar progressBar;

    public LoadingV3Progressbar(@NonNull Context context) {
        // Passing null attributes lets this view be created in code as well as from XML.
        this(context, null);
    }

    public LoadingV3Progressbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Attached to this view, so the progress bar is a child of this FrameLayout.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_loading_v3_view, this, true);
        progressBar = view.findViewById(R.id.pb_loading_v3);
    }
}
