/*
 * Event with no fields; receivers react to its class alone.
 */
package com.drarerex.ralsalio.eventbus;

public class CloseJoinMeetingEvent {
}
