package com.lorrito.datalayer.potocol.meetingProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;

/**
 * The 10-byte head that MeetingProtocol.encode writes before each payload.
 */
public class RawHead {

    /**
     * Bytes after this field: 6 + payload length.
     */
    @PackAttribute(seqNo = 1000)
    public int length;

    /**
     * A MessageType value.
     */
    @PackAttribute(seqNo = 1100)
    public byte messageType;

    @PackAttribute(seqNo = 1200)
    public byte serializeType;

    /**
     * The code of the message within its messageType.
     */
    @PackAttribute(seqNo = 1300)
    public int protocolType;
}
