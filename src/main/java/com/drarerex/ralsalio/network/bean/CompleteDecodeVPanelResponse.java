/*
 * Generic response envelope pairing a success flag, an error code and message with a result of
 * type T, shaped like the other envelopes here. Accessors only store and return values, and
 * nothing relates status to whether error or result are filled.
 */
package com.drarerex.ralsalio.network.bean;

public class CompleteDecodeVPanelResponse<T> {
    private boolean status;
    private String errorCode;
    private String error;
    private T result;

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public T getResult() {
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

    public void setResult(T result) {
        this.result = result;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String
    toString() {
        // The printed label differs from the class name, and error prints before errorCode.
        return "VPanelResponse{" +
                "status=" + status +
                ", error='" + error + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", result=" + result +
                '}';
    }
}
