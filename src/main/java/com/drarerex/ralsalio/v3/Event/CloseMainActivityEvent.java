/*
 * Carries no data; only the type of the object tells whatever receives it what happened.
 */
package com.drarerex.ralsalio.v3.Event;

public class CloseMainActivityEvent {

    public CloseMainActivityEvent() {
    }
}
