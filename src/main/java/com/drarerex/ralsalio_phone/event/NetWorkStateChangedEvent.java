/*
 * Event carrying one of three network states: Wi-Fi connected, mobile data connected, or no
 * connection; no setter exists, so the state is fixed at construction.
 */
package com.drarerex.ralsalio_phone.event;

public class NetWorkStateChangedEvent {
    private NetStateType netState;

    public NetWorkStateChangedEvent(NetStateType stateType) {
        netState = stateType;
    }

    public NetStateType getNetState() {
        return netState;
    }

    public enum NetStateType {
        TYPE_WIFI_CONNECTED,
        TYPE_MOBILE_DATA_CONNECTED,
        TYPE_NONE_CONNECTED
    }
}
