/*
 * Event object carrying one boolean, set by the constructor and read back through getCreated.
 */
package com.drarerex.ralsalio.network.event;

public class CreateOrJoinMeetingEvent {
    boolean created;

    public CreateOrJoinMeetingEvent(boolean created) {
        this.created = created;
    }

    public boolean getCreated() {
        return created;
    }
}
