/*
 * Carries whether screen sharing is switching to open (true) or to closed (false). toString prints
 * the flag under the label isChange2Open, not under the field name.
 */
package com.drarerex.ralsalio.eventbus;

/**
 * 屏幕共享开关事件
 */
public class ScreenShareStateChangedEvent {
    private boolean changeToOpen;

    public ScreenShareStateChangedEvent(boolean changeToOpen) {
        this.changeToOpen = changeToOpen;
    }

    public boolean isChangeToOpen() {
        return changeToOpen;
    }

    public void setChangeToOpen(boolean changeToOpen) {
        this.changeToOpen = changeToOpen;
    }

    @Override
    public String toString() {
        return "ScreenShareStateChangedEvent{" +
                "isChange2Open=" + changeToOpen +
                '}';
    }
}
