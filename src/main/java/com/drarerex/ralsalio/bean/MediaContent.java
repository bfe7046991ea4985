/*
 * Holds two integers, State and Type, with plain accessors. toString wraps the Type number in
 * single quotes but not the State number.
 */
package com.drarerex.ralsalio.bean;

public class MediaContent {

    private int State;
    private int Type;

    public int getState() {
        return State;
    }

    public int getType() {
        return Type;
    }

    public void setState(int state) {
        State = state;
    }

    public void setType(int type) {
        Type = type;
    }

    @Override
    public String toString() {
        return "MediaContent{" +
                "State=" + State +
                ", Type='" + Type + '\'' +
                '}';
    }
}
