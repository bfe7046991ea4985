/*
 * Runs background jobs on one shared thread pool created lazily by getInstance, and keeps a
 * key-to-task map so a registered TerminableQueueRunnable can be found or stopped by key. Jobs go
 * in through execute or executeWithTag; executeWithTag also registers the task, and the static
 * getTerminableRunnable and cancelRunnable read that registry. The registry is created by the
 * constructor, so the static lookups return null or do nothing until getInstance has run once.
 */
package com.drarerex.ralsalio_phone.executor;

import android.text.TextUtils;

import io.reactivex.annotations.NonNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobExecutor {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAX_POOL_SIZE = 10;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    private final BlockingQueue<Runnable> workQueue;
    private final ThreadPoolExecutor threadPool;
    private final ThreadFactory threadFactory;
    private static ConcurrentHashMap<String, TerminableQueueRunnable> runnableMap;

    private static volatile JobExecutor instance = null;

    private JobExecutor() {
        runnableMap = new ConcurrentHashMap<>();
        workQueue = new LinkedBlockingQueue<Runnable>();
        threadFactory = new JobThreadFactory();
        // With an unbounded LinkedBlockingQueue, extra work is queued once the five core threads
        // exist rather than starting more threads, so the pool normally stays at five.
        threadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_UNIT,
                workQueue,
                threadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy()//任务被拒绝时丢弃队列中最旧的任务
        );
    }

    public static JobExecutor getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from both
        // constructing one.
        if (instance == null) {
            synchronized (JobExecutor.class) {
                if (instance == null) {
                    instance = new JobExecutor();
                }
            }
        }

        return instance;
    }

    /**
     * 根据key获取已登记的任务
     * @param key
     * @return
     */
    public static TerminableQueueRunnable getTerminableRunnable(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        } else if (runnableMap == null) {
            return null;
        } else {
            return runnableMap.get(key);
        }
    }

    /**
     * 根据传入的key 移除已登记的任务，
     * 并将其运行标记置为false
     * @param key
     */
    public static void cancelRunnable(String key) {
        if (TextUtils.isEmpty(key) || runnableMap == null) {
            return;
        }

        TerminableQueueRunnable runnable = runnableMap.get(key);
        if (runnable != null) {
            //已提交的任务无法从线程池撤回，只能修改运行标记让其自行结束
            runnableMap.remove(key);
            if (runnable.isRunning()) {
                runnable.running = false;
            }
        }
    }

    /**
     * 向线程池提交任务，null 会被忽略
     * @param runnable
     */
    public void execute(Runnable runnable) {
        if (runnable != null) {
            threadPool.execute(runnable);
        }
    }

    /**
     * 以key登记可终止的任务并提交到线程池
     * @param key
     * @param runnable
     */
    public void executeWithTag(String key, @NonNull TerminableQueueRunnable runnable) {
        // Registering before submitting lets cancelRunnable find the task even before it starts;
        // an entry under the same key is replaced, and only cancelRunnable removes entries.
        runnableMap.put(key, runnable);
        threadPool.execute(runnable);
    }

    private static class JobThreadFactory implements ThreadFactory {
        private static final String threadNamePrefix = "android_";
        private int threadCount = 0;

        @Override
        public synchronized Thread newThread(@NonNull Runnable runnable) {
            // The counter increments under the method lock, giving android_0, android_1 and so on
            // with no repeated numbers.
            return new Thread(runnable, threadNamePrefix + threadCount++);
        }

    }
}
