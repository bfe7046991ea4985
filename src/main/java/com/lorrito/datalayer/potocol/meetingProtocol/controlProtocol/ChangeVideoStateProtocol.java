/*
 * Control message naming a session and its video-on byte, framed as CONTROL with code
 * CHANGE_VIDEO_STATE (0x0F).
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;

public class ChangeVideoStateProtocol extends MeetingProtocol {

    /**
     * Not packed; toByte reads its value, 0x0F, as the frame code.
     */
    private ControlProtocolType controlProtocolType;
    @PackAttribute(seqNo = 1000)
    public String sessionId;
    @PackAttribute(seqNo = 2000)
    public byte isVideoOn;

    public ChangeVideoStateProtocol(String sessionId, byte isVideoOn) {
        this.sessionId = sessionId;
        this.isVideoOn = isVideoOn;
        controlProtocolType = ControlProtocolType.CHANGE_VIDEO_STATE;
    }

    @Override
    public byte[] toByte() {
        return encodeParam(MessageType.CONTROL, controlProtocolType.value(), this, ChangeVideoStateProtocol.class);
    }
}
