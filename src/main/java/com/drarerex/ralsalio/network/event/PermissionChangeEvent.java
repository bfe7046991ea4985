/*
 * Event carrying one create-permission flag, which is given at construction, can be changed
 * through its setter and is shown by toString.
 */
package com.drarerex.ralsalio.network.event;

public class PermissionChangeEvent {
    private boolean hasCreatePermission;

    public PermissionChangeEvent(boolean hasCreatePermission) {
        this.hasCreatePermission = hasCreatePermission;
    }

    public boolean getHasCreatePermission() {
        return hasCreatePermission;
    }

    public void setHasCreatePermission(boolean hasCreatePermission) {
        this.hasCreatePermission = hasCreatePermission;
    }

    @Override
    public String toString() {
        // For a flag of true, this yields PermissionChangeEvent{hasCreatePermission=true}; the
        // constructor requires the flag, so it never has a default.
        return "PermissionChangeEvent{" +
                "hasCreatePermission=" + hasCreatePermission +
                '}';
    }
}
