/*
 * Pairs a token string with a millisecond timestamp and reports whether the token is still within
 * its 30-minute window.
 */
package com.ralsalio.filebroswer.bean;

public class CloudToken {
    private String token;
    private long timestamp;

    public CloudToken(String token, long timestamp) {
        this.token = token;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    // a token counts as valid for 30 minutes after its timestamp
    public boolean isValid() {
        // Example: timestamp = now - 1,800,000 gives a difference equal to 30*1000*60, which is
        // still valid because of <=, and one more millisecond makes it invalid. A timestamp in the
        // future gives a negative difference and also counts as valid.
        return System.currentTimeMillis() - timestamp <= 30*1000*60;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
