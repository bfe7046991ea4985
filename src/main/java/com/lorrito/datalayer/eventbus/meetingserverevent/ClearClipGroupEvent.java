/*
 * Wraps a ClearClipGroupProtocol under the CLEAR_CLIP_GROUP tag; the reference passed in is stored
 * without checks and returned unchanged by getProtocol, so sender and receivers share one object.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearClipGroupProtocol;

public class ClearClipGroupEvent extends DataLayerEvent {

    private ClearClipGroupProtocol protocol;

    public ClearClipGroupEvent(ClearClipGroupProtocol protocol) {
        super(EventBusMsgType.CLEAR_CLIP_GROUP);
        this.protocol = protocol;
    }

    public ClearClipGroupProtocol getProtocol() {
        return protocol;
    }
}
