package com.drarerex.ralsalio.network.bean;

public class UserExperienceBean {

    private boolean firstCreate;
    private int freeVideoTime;
    private long experienceDays;

    public boolean isFirstCreate() {
        return firstCreate;
    }

    public void setFirstCreate(boolean firstCreate) {
        this.firstCreate = firstCreate;
    }

    public int getFreeVideoTime() {
        return freeVideoTime;
    }

    public void setFreeVideoTime(int freeVideoTime) {
        this.freeVideoTime = freeVideoTime;
    }

    public long getExperienceDays() {
        return experienceDays;
    }

    public void setExperienceDays(long experienceDays) {
        this.experienceDays = experienceDays;
    }

    @Override
    public String toString() {
        return "UserExperienceBean{" +
            "firstCreate=" + firstCreate +
            ", freeVideoTime=" + freeVideoTime +
            ", experienceDays=" + experienceDays +
            '}';
    }
}
