/*
 * Control message carrying one identity string. toByte packs it with BinSerializer directly, then
 * frames the bytes with encode as CONTROL with code HAND_SHAKE (0x01).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.BinSerializer;
import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

import java.io.IOException;

public class HandShakeProtocol extends MeetingProtocol {
    private ControlProtocolType controlProtocolType = ControlProtocolType.HAND_SHAKE;
    /**
     * 握手暗号
     */
    @PackAttribute(seqNo = 2000)
    public String identity;

    public HandShakeProtocol() {
    }

    /**
     * Takes the same two steps as encodeParam: pack the object, then frame the result.
     */
    @Override
    public byte[] toByte() {
        byte[] data = null;
        try {
            data = BinSerializer.serialize(this, HandShakeProtocol.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return encode(MessageType.CONTROL, controlProtocolType.value(), data);
    }
}
