package com.drarerex.ralsalio.network.bean;

public class NullableBean {

    @Override
    public String toString() {
        return "NullableBean{" +
            '}';
    }
}
