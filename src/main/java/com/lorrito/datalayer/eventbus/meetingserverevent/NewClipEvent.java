/*
 * Wraps a NewClipProtocol under the NEW_CLIP tag; the constructor stores the given reference as
 * is, and getProtocol returns that same object to the event's receivers.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipProtocol;

/**
 *  服务器端发送的 NewClip 通知
 */
public class NewClipEvent extends DataLayerEvent {

    private NewClipProtocol protocol;

    public NewClipEvent(NewClipProtocol protocol) {
        super(EventBusMsgType.NEW_CLIP);
        this.protocol = protocol;
    }

    public NewClipProtocol getProtocol() {
        return protocol;
    }
}
