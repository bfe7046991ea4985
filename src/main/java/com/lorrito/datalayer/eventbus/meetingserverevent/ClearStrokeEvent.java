/*
 * Turns a ClearStrokeProtocol into a CLEAR_STROKE event that keeps only the protocol's clipId; the
 * field is read at construction, so a null protocol throws NullPointerException there.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearStrokeProtocol;
import com.lorrito.datalayer.share.Guid;

public class ClearStrokeEvent extends DataLayerEvent {

    private Guid clipId;

    public ClearStrokeEvent(ClearStrokeProtocol protocol) {
        super(EventBusMsgType.CLEAR_STROKE);
        this.clipId = protocol.clipId;
    }

    public Guid getClipId() {
        return clipId;
    }
}
