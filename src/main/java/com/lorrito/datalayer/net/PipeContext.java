/*
 * Per-attempt connect result handed to connect callbacks. The pipe sets success and retryCount,
 * and the callback can set shouldRetry, retryDelay and connectTimeout to request another attempt.
 */
package com.lorrito.datalayer.net;

public class PipeContext {
    private boolean success;
    private int retryCount;
    /**
     * Milliseconds slept before retrying; zero or less retries at once.
     */
    private int retryDelay;
    private boolean shouldRetry;
    /**
     * Timeout for the retry attempt; if left unset it is 0, which the pipe passes on as is.
     */
    private int connectTimeout;

    private Object payload = null;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getPayload() {
        return payload;
    }

    public boolean getShouldRetry() {
        return shouldRetry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    void setSuccess(boolean b) {
        success = b;
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
}
