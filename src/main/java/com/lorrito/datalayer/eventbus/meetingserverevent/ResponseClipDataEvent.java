/*
 * Builds a RESPONSE_CLIP_DATA event by copying the data and clipGroupId fields out of a
 * ResponseClipDataProtocol. Both are read once in the constructor, so a null protocol throws there
 * and later reassignment of the protocol's fields does not reach this event.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.Guid;

public class ResponseClipDataEvent extends DataLayerEvent {

    private ClipData data;
    private Guid clipGroupId;

    public ResponseClipDataEvent(ResponseClipDataProtocol protocol) {
        super(EventBusMsgType.RESPONSE_CLIP_DATA);
        this.data = protocol.data;
        this.clipGroupId = protocol.clipGroupId;
    }

    public ClipData getData() {
        return data;
    }

    public Guid getClipGroupId() {
        return clipGroupId;
    }
}
