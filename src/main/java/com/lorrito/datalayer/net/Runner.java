/*
 * Runs the subclass's runOnce over and over on a background thread, sleeping between calls for the
 * number of milliseconds each call returns. start and startNamed create a new thread only while
 * not running. stop clears the volatile flag and interrupts the thread, so a pending sleep ends
 * early and the loop exits at its next check.
 */
package com.lorrito.datalayer.net;

public abstract class Runner {
    Thread thread = null;
    volatile boolean running = false;

    private void createThread() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    long delay = runOnce();
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public synchronized void start() {
        startNamed(null);
    }

    public synchronized void startNamed(String name) {
        if (!running) {
            running = true;
            createThread();
            if (name != null) {
                thread.setName(name);
            }
            thread.start();
        }
    }

    public synchronized void stop() {
        if (running) {
            running = false;
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Does one unit of work and returns the delay in milliseconds before the loop calls it again.
     */
    protected abstract long runOnce();
}
