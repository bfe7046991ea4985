/*
 * Carries a ChangeClipBackgroundTypeProtocol on the bus under the CHANGE_CLIP_BACKGROUND_TYPE tag;
 * the constructor keeps the given reference as is, so receivers reach the payload through
 * getProtocol and share the same object as the sender.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ChangeClipBackgroundTypeProtocol;

public class ChangeClipBackgroundEvent extends DataLayerEvent {

    private ChangeClipBackgroundTypeProtocol protocol;

    public ChangeClipBackgroundEvent(ChangeClipBackgroundTypeProtocol protocol) {
        super(EventBusMsgType.CHANGE_CLIP_BACKGROUND_TYPE);
        this.protocol = protocol;
    }

    public ChangeClipBackgroundTypeProtocol getProtocol() {
        return protocol;
    }
}
