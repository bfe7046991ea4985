/*
 * Carries a NewClipGroupProtocol as a NEW_GROUP event; the field has package access, so code in
 * this package can read or replace the protocol without going through getProtocol.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipGroupProtocol;

public class NewGroupEvent extends DataLayerEvent {

    NewClipGroupProtocol protocol;

    public NewGroupEvent(NewClipGroupProtocol protocol) {
        super(EventBusMsgType.NEW_GROUP);
        this.protocol = protocol;
    }

    public NewClipGroupProtocol getProtocol() {
        return protocol;
    }
}
