/*
 * Inflates the video_no_signal_view layout into itself, so creating it in code or from XML shows
 * that content with no further setup.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.drarerex.ralsalio.fragments.R;

public class VideoNoSignalView extends ConstraintLayout {

    public VideoNoSignalView(Context context) {
        // Delegates with null attributes so both constructors inflate the same layout.
        this(context, null);
    }

    public VideoNoSignalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.video_no_signal_view, this);
    }
}
