/*
 * Holds one response envelope with a success flag, an error code, an error message and a nested
 * ResultBean whose only content is a list of day strings. All members are plain accessors, so
 * readers call getResult and then getAttendDays and must expect null at either step when a value
 * was never set.
 */
package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class AttendDaysByMeetingIdResult {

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
        return "AttendDaysByMeetingIdResult{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", error=" + error +
                ", result=" + result +
                '}';
    }

    /**
     * Static nested, so it can be built without an outer instance; its one list is kept by
     * reference, not copied.
     */
    public static class ResultBean {
        private List<String> attendDays;

        public List<String> getAttendDays() {
            return attendDays;
        }

        public void setAttendDays(List<String> attendDays) {
            this.attendDays = attendDays;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                    "attendDays=" + attendDays +
                    '}';
        }
    }
}
