/*
 * Wraps a HeartBeatProtocol as a HEART_BEAT event; the constructor keeps the reference without
 * copying or checking it, and getProtocol gives that same object back.
 */
package com.lorrito.datalayer.eventbus.meetingserverevent;

import com.lorrito.datalayer.eventbus.DataLayerEvent;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HeartBeatProtocol;

public class HeartBeatEvent extends DataLayerEvent {

    private HeartBeatProtocol protocol;

    public HeartBeatEvent(HeartBeatProtocol protocol) {
        super(EventBusMsgType.HEART_BEAT);
        this.protocol = protocol;
    }

    public HeartBeatProtocol getProtocol() {
        return protocol;
    }
}
