package com.drarerex.ralsalio.network.bean;

public class VPanelResponseV3 {

    private boolean status;
    private String errorCode;
    private String error;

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

    @Override
    public String toString() {
        return "VPanelResponseV3{" +
            "status=" + status +
            ", errorCode='" + errorCode + '\'' +
            ", error='" + error + '\'' +
            '}';
    }
}
