/*
 * Control message that carries a list of session ids. toByte packs the object with BinSerializer
 * and frames it as CONTROL with the ADMIT_PROTOCOL code 0x17.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

import java.util.List;

public class AdmitProtocol extends MeetingProtocol {

    public ControlProtocolType controlProtocolType;

    @PackAttribute(seqNo = 1000)
    public List<String> SessionIDs;

    /**
     * Stores the given list reference, so later changes to that list show up in the next toByte.
     */
    public AdmitProtocol(List<String> sessionIds) {
        this.SessionIDs = sessionIds;
        controlProtocolType = ControlProtocolType.ADMIT_PROTOCOL;
    }

    @Override
    public byte[] toByte() {
       return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, AdmitProtocol.class);
    }
}
