/*
 * Abstract task with a volatile running flag that another thread can clear to ask it to stop, plus
 * its own initially empty blocking deque of items of type T.
 */
package com.drarerex.ralsalio_phone.executor;

import java.util.concurrent.LinkedBlockingDeque;

abstract public class TerminableQueueRunnable<T> implements Runnable {
    public volatile boolean running = true;
    public LinkedBlockingDeque<T> dataQueue;

    public TerminableQueueRunnable() {
        dataQueue = new LinkedBlockingDeque<>();
    }

    public boolean isRunning() {
        return running;
    }
}
