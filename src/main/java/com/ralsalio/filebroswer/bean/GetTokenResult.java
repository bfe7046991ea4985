/*
 * Holds the outcome of a token request as plain data: a boolean status, an error text, an error
 * code kept as a String and a nested ResultBean whose only field is an access token string.
 * Nothing here ties status to result, so getResult may return null, and getAccessToken returns
 * null until it is set.
 */
package com.ralsalio.filebroswer.bean;

public class GetTokenResult {

    private boolean status;
    private String error;
    /**
     * A String rather than an int, so codes are compared as text and printed in quotes by
     * toString.
     */
    private String errorCode;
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
        return "GetTokenResult{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", result=" + result +
                '}';
    }

    public static class ResultBean {

        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                    "accessToken='" + accessToken + '\'' +
                    '}';
        }
    }
}
