/*
 * Marker event with no fields; its type alone is the message.
 */
package com.drarerex.ralsalio_phone.event;

public class BoardLockEvent {
}
