/*
 * Carries one enabled flag that only the constructor sets.
 */
package com.drarerex.ralsalio.eventbus;

public class WaitingRoomEnableEvent {
    private boolean enabled;

    public WaitingRoomEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
