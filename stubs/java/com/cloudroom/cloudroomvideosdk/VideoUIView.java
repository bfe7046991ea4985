// Stand-in for the Cloudroom video SDK video surface, which no registry serves: a plain view that remembers which video it shows.
package com.cloudroom.cloudroomvideosdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;

public class VideoUIView extends View {
    private int scaleType;
    private UsrVideoId usrVideoId;

    public VideoUIView(Context context) {
        super(context);
    }

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setUsrVideoId(UsrVideoId usrVideoId) {
        this.usrVideoId = usrVideoId;
        invalidate();
    }
}
