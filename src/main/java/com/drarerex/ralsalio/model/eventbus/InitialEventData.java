/*
 * Holds two flags, firstInit and host, both false until their setters run; toString labels them
 * isFirstInit and isHost.
 */
package com.drarerex.ralsalio.model.eventbus;

public class InitialEventData {

    private boolean firstInit;
    private boolean host;

    public boolean isFirstInit() {
        return firstInit;
    }

    public boolean isHost() {
        return host;
    }

    public void setFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    @Override
    public String toString() {
        return "InitialEventData{" +
                "isFirstInit=" + firstInit +
                ", isHost=" + host +
                '}';
    }
}
