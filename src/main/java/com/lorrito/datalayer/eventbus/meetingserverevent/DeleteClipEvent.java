/*
 * Carries a DeleteClipProtocol under the DELETE_CLIP tag; the reference is kept as given, null
 * included, and getProtocol returns it unchanged to whoever handles the event.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipProtocol;

public class DeleteClipEvent extends DataLayerEvent {

    private DeleteClipProtocol protocol;

    public DeleteClipEvent(DeleteClipProtocol protocol) {
        super(EventBusMsgType.DELETE_CLIP);
        this.protocol = protocol;
    }

    public DeleteClipProtocol getProtocol() {
        return protocol;
    }
}
