/*
 * Carries one success flag for a finished save; false means it did not succeed.
 */
package com.drarerex.ralsalio.eventbus;

public class SaveFileResultEvent {


    private boolean success;

    public SaveFileResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
