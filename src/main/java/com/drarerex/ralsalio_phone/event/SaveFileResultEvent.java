/*
 * Event carrying whether a file save completed and whether the save was local.
 */
package com.drarerex.ralsalio_phone.event;

/**
 * 文件保存结果事件
 */
public class SaveFileResultEvent {
    private boolean isCompleted;
    private boolean isLocal;

    /**
     * Sets only the completed flag; isLocal stays false unless setLocal is called after
     * construction.
     */
    public SaveFileResultEvent(boolean completed) {
        isCompleted = completed;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public String toString() {
        return "SaveFileResultEvent{" +
                "isCompleted=" + isCompleted +
                ", isLocal=" + isLocal +
                '}';
    }
}
