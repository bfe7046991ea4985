package com.drarerex.ralsalio.network.bean;

public class Permission {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Permission{" +
            "name='" + name + '\'' +
            '}';
    }
}
