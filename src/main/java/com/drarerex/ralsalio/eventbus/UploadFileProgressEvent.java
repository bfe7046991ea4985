/*
 * Mutable pair of part counts for an upload, the current part and the total parts. Both stay zero
 * until set, and toString prints the total before the current part.
 */
package com.drarerex.ralsalio.eventbus;

public class UploadFileProgressEvent {

    private int totalPart;

    private int currentPart;

    public int getCurrentPart() {
        return currentPart;
    }

    public int getTotalPart() {
        return totalPart;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setTotalPart(int totalPart) {
        this.totalPart = totalPart;
    }

    @Override
    public String toString() {
        return "UploadFileProgressEvent{" +
                "totalPart=" + totalPart +
                ", currentPart=" + currentPart +
                '}';
    }
}
