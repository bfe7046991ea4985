/*
 * Wraps a CloseProtocol as a SOCKET_CLOSE event; the constructor stores the reference unchecked,
 * and getProtocol returns that same object for receivers to inspect.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;

public class CloseSocketEvent extends DataLayerEvent {

    private CloseProtocol protocol;

    public CloseSocketEvent(CloseProtocol protocol) {
        super(EventBusMsgType.SOCKET_CLOSE);
        this.protocol = protocol;
    }

    public CloseProtocol getProtocol() {
        return protocol;
    }
}
