package com.brivanex.update.bean;

/**
 * 服务器通用响应
 */
public class VPanelResponse<T> {
    private boolean status;
    private String error;
    private String errorCode;
    private T result;

    public boolean isStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public T getResult() {
        return result;
    }
}
