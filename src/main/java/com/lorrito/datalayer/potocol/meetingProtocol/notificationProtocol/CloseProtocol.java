package com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

/**
 * NOTIFY code 2: the server closes this client's session. 9 removed by the host, 10 invalid
 * identity, 11 logged in elsewhere, 3 or 12 server closing, 13 ended by the host, 14 no members,
 * 15 ended.
 */
public class CloseProtocol extends MeetingProtocol {

    @PackAttribute(seqNo = 2000)
    public int reason;

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.NOTIFY, 2, this, CloseProtocol.class);
    }
}
