package com.drarerex.ralsalio.network.bean;

/**
 * Envelope of the VpanelHttpApi replies: status, errorCode and error beside a result of type T
 * (a JSON-encoded string for most calls).
 */
public class VPanelResponse<T> {

    private boolean status;
    private String errorCode;
    private String error;
    private T result;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "VPanelResponse{" +
            "status=" + status +
            ", errorCode='" + errorCode + '\'' +
            ", error='" + error + '\'' +
            ", result=" + result +
            '}';
    }
}
