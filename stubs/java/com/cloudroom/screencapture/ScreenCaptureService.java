// Stand-in for the Cloudroom screen-capture service, which no registry serves: only its notification callback is used.
package com.cloudroom.screencapture;

import android.app.Notification;

public class ScreenCaptureService {
    public interface ScreenCallback {
        void configNotification(Notification.Builder builder);
    }
}
