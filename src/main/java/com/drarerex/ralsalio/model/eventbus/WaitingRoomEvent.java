/*
 * Event carrying one waiting flag, given at construction and changeable later.
 */
package com.drarerex.ralsalio.model.eventbus;

/**
 * 等候室状态
 */
public class WaitingRoomEvent {

    private boolean waiting;

    public WaitingRoomEvent(boolean waiting) {
        this.waiting = waiting;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }
}
