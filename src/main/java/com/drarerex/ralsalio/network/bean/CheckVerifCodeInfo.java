package com.drarerex.ralsalio.network.bean;

public class CheckVerifCodeInfo {

    @Override
    public String toString() {
        return "CheckVerifCodeInfo{" +
            '}';
    }
}
