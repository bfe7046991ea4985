// Stand-in for the Cloudroom video SDK shared-screen view, which no registry serves: a plain view.
package com.cloudroom.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ScreenShareUIView extends View {
    public ScreenShareUIView(Context context) {
        super(context);
    }

    public ScreenShareUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
