/*
 * Marker event without fields; only its class has meaning.
 */
package com.drarerex.ralsalio.eventbus;

public class MeetingLockStateEvent {
}
