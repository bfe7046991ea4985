/*
 * Carries one boolean lock state, false unless set, and toString prints it under the label
 * isLocked.
 */
package com.drarerex.ralsalio.network.parameters;

public class LockMeetingParameter {
    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public String toString() {
        return "LockMeetingParameter{" +
                "isLocked=" + locked +
                '}';
    }
}
