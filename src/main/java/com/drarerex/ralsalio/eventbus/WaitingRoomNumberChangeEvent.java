/*
 * Field-free event; receivers respond to its class alone.
 */
package com.drarerex.ralsalio.eventbus;

public class WaitingRoomNumberChangeEvent {
}
