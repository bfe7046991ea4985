package com.lorrito.datalayer.MeetingCenter;

/**
 * Told by ActionInvoker about the meeting-center session.
 */
public interface ActionInvokerHandler {
    void onAccessTokenInvalid();

    void onDisconnect();
}
