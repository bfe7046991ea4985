/*
 * Event telling whether a call is in progress; the flag has no setter.
 */
package com.drarerex.ralsalio_phone.event;

public class PhoneStateEvent{
    private boolean inCall;

    public PhoneStateEvent(boolean inCall) {
        this.inCall = inCall;
    }

    public boolean isInCall() {
        return inCall;
    }
}
