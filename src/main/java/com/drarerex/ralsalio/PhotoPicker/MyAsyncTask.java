package com.drarerex.ralsalio.PhotoPicker;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on a worker thread and hands the result to the callback on the main thread,
 * unless the task was cancelled first.
 */
public abstract class MyAsyncTask<T> {

    public interface Callback<T> {
        void onResult(T result);

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Callback<T> callback;
    private volatile boolean cancelled;

    protected MyAsyncTask(Callback<T> callback) {
        this.callback = callback;
    }

    protected abstract T doInBackground();

    protected void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    public void cancelTask() {
        if (!cancelled) {
            cancelled = true;
            callback.onCancel();
        }
    }
}
