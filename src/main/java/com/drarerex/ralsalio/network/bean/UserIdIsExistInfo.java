package com.drarerex.ralsalio.network.bean;

public class UserIdIsExistInfo {

    private boolean exist;

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public String toString() {
        return "UserIdIsExistInfo{" +
            "exist=" + exist +
            '}';
    }
}
