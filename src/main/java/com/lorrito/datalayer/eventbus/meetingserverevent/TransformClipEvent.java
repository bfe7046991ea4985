/*
 * Wraps a TransformClipProtocol as a TRANSFORM_CLIP event; the reference is stored without copying
 * or checks, and getProtocol returns that same object, null included.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformClipProtocol;

public class TransformClipEvent extends DataLayerEvent {

    private TransformClipProtocol protocol;

    public TransformClipEvent(TransformClipProtocol protocol) {
        super(EventBusMsgType.TRANSFORM_CLIP);
        this.protocol = protocol;
    }

    public TransformClipProtocol getProtocol() {
        return protocol;
    }
}
