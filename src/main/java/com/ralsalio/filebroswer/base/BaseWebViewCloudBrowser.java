/*
 * An empty FrameLayout subclass. The one-argument constructor passes null attributes to the
 * two-argument one, so code creation and XML creation share one path.
 */
package com.ralsalio.filebroswer.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BaseWebViewCloudBrowser extends FrameLayout {


    public BaseWebViewCloudBrowser(@NonNull Context context) {
        this(context, null);
    }

    public BaseWebViewCloudBrowser(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

}
