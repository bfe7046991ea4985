/*
 * Reports saving as a progress value, a total and the current file name, all set by the
 * constructor. Nothing ties progress to total, so a zero total is stored as given, and a receiver
 * that divides by it must guard against that. toString prints all three fields.
 */
package com.drarerex.ralsalio.eventbus;

public class SaveFileProgressEvent {

    private int progress;
    private int total;
    private String fileName;

    public SaveFileProgressEvent(int progress, int total, String fileName) {
        this.progress = progress;
        this.total = total;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }


    public int getProgress() {
        return progress;
    }

    public int getTotal() {
        return total;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "SaveFileProgressEvent{" +
                "progress=" + progress +
                ", total=" + total +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
