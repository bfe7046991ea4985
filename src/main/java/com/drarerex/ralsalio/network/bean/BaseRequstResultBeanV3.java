/*
 * Generic response envelope: a success flag, an error code and message, and a result of any type T
 * chosen by the caller. The accessors only store and return values; the payload is held by
 * reference and may be null, and status reads false until set.
 */
package com.drarerex.ralsalio.network.bean;

public class BaseRequstResultBeanV3<T> {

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
    public String toString() {
        return "BaseRequstResultBeanV3{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", error=" + error +
                ", result=" + result +
                '}';
    }
}
