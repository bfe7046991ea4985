/*
 * Carries a TransformElementProtocol under the TRANSFORM_ELEMENT tag; the constructor keeps the
 * given reference unchecked, and getProtocol returns that same object to receivers of the event.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformElementProtocol;

public class TransformElementEvent extends DataLayerEvent {

    private TransformElementProtocol protocol;

    public TransformElementEvent(TransformElementProtocol protocol) {
        super(EventBusMsgType.TRANSFORM_ELEMENT);
        this.protocol = protocol;
    }

    public TransformElementProtocol getProtocol() {
        return protocol;
    }
}
