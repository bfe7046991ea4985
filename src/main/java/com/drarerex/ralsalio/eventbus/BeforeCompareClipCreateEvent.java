/*
 * Marker event with no fields; only its class carries meaning.
 */
package com.drarerex.ralsalio.eventbus;

public class BeforeCompareClipCreateEvent {
}
