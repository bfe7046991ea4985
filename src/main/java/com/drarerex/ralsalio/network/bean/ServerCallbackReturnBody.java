package com.drarerex.ralsalio.network.bean;

public class ServerCallbackReturnBody {

    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ServerCallbackReturnBody{" +
            "status=" + status +
            '}';
    }
}
