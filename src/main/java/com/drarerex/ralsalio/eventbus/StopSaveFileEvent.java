/*
 * Carries no fields; receivers act on its class alone.
 */
package com.drarerex.ralsalio.eventbus;

public class StopSaveFileEvent {
}
