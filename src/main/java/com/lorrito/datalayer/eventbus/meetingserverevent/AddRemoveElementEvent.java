/*
 * Wraps an AddRemoveElementProtocol as a bus event tagged ADD_REMOVE_ELEMENT; the constructor
 * stores the reference without checks, and getProtocol returns that same object, null included.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveElementProtocol;

public class AddRemoveElementEvent extends DataLayerEvent {

    private AddRemoveElementProtocol protocol;

    public AddRemoveElementEvent(AddRemoveElementProtocol protocol) {
        super(EventBusMsgType.ADD_REMOVE_ELEMENT);
        this.protocol = protocol;
    }

    public AddRemoveElementProtocol getProtocol() {
        return protocol;
    }
}
