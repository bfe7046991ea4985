/*
 * Carries one flag: true means locked and false means unlocked.
 */
package com.drarerex.ralsalio.eventbus;

public class LockUnlockMeetingEvent {

    private boolean lock;

    public LockUnlockMeetingEvent(boolean lock) {
        this.lock = lock;
    }

    public boolean isLocked() {
        return lock;
    }

    public void setLocked(boolean locked) {
        this.lock = locked;
    }
}
