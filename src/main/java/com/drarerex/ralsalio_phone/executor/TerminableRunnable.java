/*
 * Abstract task with only a volatile stop flag and no data queue.
 */
package com.drarerex.ralsalio_phone.executor;

abstract public class TerminableRunnable implements Runnable {
    public volatile boolean running = true;

}
