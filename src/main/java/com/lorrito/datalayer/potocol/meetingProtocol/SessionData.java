/*
 * Holds one session's state as packed fields: id, display name, device type, role, and byte flags
 * for waiting room, mute, audio, video, publish stream and vip. Each field is tagged with a
 * PackAttribute sequence number from 2000 to 2900 in steps of 100.
 */
package com.lorrito.datalayer.potocol.meetingProtocol;

import com.lorrito.datalayer.binPack.PackAttribute;

public class SessionData {

    @PackAttribute(seqNo = 2000)
    public String sessionId;

    /**
     * A static constant equal to 10000, not a packed field, and nothing in this class reads it.
     */
    public static final long SESSION_DATA_TIME_STAMP_OUT_OF_TIME = 10 * 1000;

    @PackAttribute(seqNo = 2100)
    public String displayName;

    @PackAttribute(seqNo = 2200)
    public byte deviceType;

    @PackAttribute(seqNo = 2300)
    public byte role;

    @PackAttribute(seqNo = 2400)
    public byte inWaitingRoom;

    @PackAttribute(seqNo = 2500)
    public byte IsMuted;

    @PackAttribute(seqNo = 2600)
    public byte IsAudioOn2;

    @PackAttribute(seqNo = 2700)
    public byte IsVideoOn2;

    @PackAttribute(seqNo = 2800)
    public byte HasPublishStream;

    @PackAttribute(seqNo = 2900)
    public byte isVip;

    /**
     * Has no PackAttribute tag, unlike every other instance field here, yet toString prints it
     * first.
     */
    public long videoStartTimeStamp;

    @Override
    public String toString() {
        return "SessionData{" +
                "videoStartTimeStamp=" + videoStartTimeStamp +
                ", sessionId='" + sessionId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", deviceType=" + deviceType +
                ", role=" + role +
                ", inWaitingRoom=" + inWaitingRoom +
                ", IsMuted=" + IsMuted +
                ", IsAudioOn2=" + IsAudioOn2 +
                ", IsVideoOn2=" + IsVideoOn2 +
                ", HasPublishStream=" + HasPublishStream +
                ", isVip=" + isVip +
                '}';
    }
}
