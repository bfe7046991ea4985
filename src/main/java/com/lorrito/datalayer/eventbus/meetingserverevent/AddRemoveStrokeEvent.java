/*
 * Wraps an AddRemoveStrokeProtocol as a bus event tagged ADD_REMOVE_STROKE; the protocol reference
 * is stored unchecked and unchanged, and getProtocol hands back that same object, null included.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;

public class AddRemoveStrokeEvent extends DataLayerEvent {

    private AddRemoveStrokeProtocol protocol;

    public AddRemoveStrokeEvent(AddRemoveStrokeProtocol protocol) {
        super(EventBusMsgType.ADD_REMOVE_STROKE);
        this.protocol = protocol;
    }

    public AddRemoveStrokeProtocol getProtocol() {
        return protocol;
    }
}
