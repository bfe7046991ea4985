package com.lorrito.datalayer.MeetingCenter;

/**
 * A signal that releases one waiter and then resets itself. A set() made while nobody waits is
 * kept until the next wait takes it.
 */
public class AutoResetEvent {
    private final Object monitor = new Object();
    private boolean signalled;

    public AutoResetEvent(boolean initiallySignalled) {
        this.signalled = initiallySignalled;
    }

    public void set() {
        synchronized (monitor) {
            signalled = true;
            monitor.notify();
        }
    }

    public void reset() {
        synchronized (monitor) {
            signalled = false;
        }
    }

    /**
     * Waits up to timeout ms for a signal. Returns true when a signal was taken, false on timeout.
     */
    public boolean waitOneTimeout(long timeout) throws InterruptedException {
        synchronized (monitor) {
            long deadline = System.currentTimeMillis() + timeout;
            while (!signalled) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                monitor.wait(left);
            }
            signalled = false;
            return true;
        }
    }
}
