/*
 * Runs Runnables on a ThreadPoolExecutor built once in the constructor. It uses an unbounded
 * LinkedBlockingQueue and a private factory that gives threads numbered names.
 */
package com.drarerex.ralsalio.network.executors;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobExecutor implements Executor {

  private static final int CORE_POOL_SIZE = 3;
  private static final int MAX_POOL_SIZE = 5;
  /**
   * Idle time, in seconds, before threads above the core count may end.
   */
  private static final int KEEP_ALIVE_TIME = 10;
  private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

  private final BlockingQueue<Runnable> workQueue;

  private final ThreadPoolExecutor threadPoolExecutor;

  private final ThreadFactory threadFactory;

  public JobExecutor() {
    this.workQueue = new LinkedBlockingQueue<>();
    this.threadFactory = new JobThreadFactory();
    this.threadPoolExecutor =
        new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT, this.workQueue, this.threadFactory);
  }

  @Override
  public void execute(Runnable runnable) {
    // A null Runnable is rejected here with IllegalArgumentException before it can reach the pool.
    if (runnable == null) {
      throw new IllegalArgumentException("Runnable to execute cannot be null");
    }
    this.threadPoolExecutor.execute(runnable);
  }

  private static class JobThreadFactory implements ThreadFactory {
    private static final String THREAD_NAME_PREFIX = "android_";

    private int threadNumber = 0;

    /**
     * Synchronized so that concurrent thread creation never reuses a number; threads are named
     * android_0, android_1 and so on.
     */
    @Override
    public synchronized Thread newThread(Runnable runnable) {
      return new Thread(runnable, THREAD_NAME_PREFIX + threadNumber++);
    }
  }
}
