package com.drarerex.ralsalio.network.bean;

public class CheckPasswordInfo {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "CheckPasswordInfo{" +
            "userId='" + userId + '\'' +
            '}';
    }
}
