/*
 * Answers whether a meeting clashes with another: an envelope with a success flag, an error code
 * and message, and a ResultBean holding a clash flag and a lastMeeting string. Accessors only
 * store and return values, so readers check status and then getResult, which is null when no
 * result was set.
 */
package com.drarerex.ralsalio.network.bean;

public class MeetingClashResult {

    private boolean status;
    private String errorCode;
    private String error;
    private ResultBean result;

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ResultBean getResult() {
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MeetingClashResult{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", error=" + error +
                ", result=" + result +
                '}';
    }

    /**
     * Static nested; clash is a primitive that reads false when unset, and lastMeeting is free
     * text that nothing here parses or ties to clash.
     */
    public static class ResultBean {

        private String lastMeeting;
        private boolean clash;

        public String getLastMeeting() {
            return lastMeeting;
        }

        public boolean isClash() {
            return clash;
        }

        public void setClash(boolean clash) {
            this.clash = clash;
        }

        public void setLastMeeting(String lastMeeting) {
            this.lastMeeting = lastMeeting;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                    "lastMeeting='" + lastMeeting + '\'' +
                    ", clash=" + clash +
                    '}';
        }
    }
}
