/*
 * Carries one flag telling whether the pen is enabled, settable after construction.
 */
package com.drarerex.ralsalio.eventbus;

public class SwitchPenEvent {

    private boolean penEnabled;

    public SwitchPenEvent(boolean enable){
        this.penEnabled = enable;
    }

    public boolean isPenEnabled() {
        return penEnabled;
    }

    public void setPenEnabled(boolean penEnabled) {
        this.penEnabled = penEnabled;
    }
}
