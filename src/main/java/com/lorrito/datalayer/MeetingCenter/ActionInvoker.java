package com.lorrito.datalayer.MeetingCenter;

import com.lorrito.datalayer.net.NetAddressInfo;

/**
 * Client of the meeting center. It only keeps the address and the handler; it opens no connection
 * when constructed.
 */
public class ActionInvoker {
    private final NetAddressInfo addressInfo = new NetAddressInfo();
    private ActionInvokerHandler handler;

    public ActionInvoker(String host, int port) {
        addressInfo.setHost(host);
        addressInfo.setPort(port);
    }

    public void setHandler(ActionInvokerHandler handler) {
        this.handler = handler;
    }
}
