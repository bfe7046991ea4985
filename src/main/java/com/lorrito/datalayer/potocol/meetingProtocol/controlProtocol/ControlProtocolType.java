/*
 * Numbers each control message. value() gives the code that subclasses pass to encode, and
 * getValue turns a received code back into its constant. Codes run from 0x01 to 0x18, with 0x05,
 * 0x06 and 0x08 left unused.
 */
package com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol;

public enum ControlProtocolType {
    HAND_SHAKE(0x01),
    NAVIGATE_CLIP(0x02),
    CHANGE_PERMISSION(0x03),
    CHANGE_LOCK_STATE(0x04),
    CHANGE_ROLE(0x07),
    REQUEST_CLIP_DATA(0x09),
    CHANGE_MEETING_AUDIO_STATE(0x0A),
    CHANGE_CLIENT_AUDIO_STATE(0x0B),
    CHANGE_AUDIO_STATUS(0x0C),
    HEART_BEAT(0x0D),
    SYNC_CLIP(0x0E),
    CHANGE_VIDEO_STATE(0x0F),
    CHANGE_AUDIO_STATE(0x10),
    CHANGE_STREAM_STATE(0x11),
    MUTE_ALL(0x12),
    START_SHARE(0x13),
    STOP_SHARE(0x14),
    CHANGE_WAITING_ROOM_STATE(0x15),
    PUT_IN_WAITING_ROOM(0x16),
    ADMIT_PROTOCOL(0x17),
    DENY_PROTOCOL(0x18),

    /**
     * The lone semicolon ends the constant list. A new constant goes above it and also needs its
     * own case in getValue, which is written out by hand.
     */
    ;
    /**
     * The constructor fixes this per constant, overwriting the zero initializer.
     */
    private int value = 0;

    private ControlProtocolType(int value) {
        this.value = value;
    }

    /**
     * A hand-written switch with the cases in no fixed order. Each of the 21 constants has a case,
     * so getValue(c.value()) returns c. Unused or out-of-range codes such as 0x05, 0x08 or 0x19
     * fall to default and return null, so callers must check for null.
     */
    public static ControlProtocolType getValue(int value) {
        switch (value) {
            case 0x01:
                return HAND_SHAKE;
            case 0x02:
                return NAVIGATE_CLIP;
            case 0x03:
                return CHANGE_PERMISSION;
            case 0x04:
                return CHANGE_LOCK_STATE;
            case 0x09:
                return REQUEST_CLIP_DATA;
            case 0x0A:
                return CHANGE_MEETING_AUDIO_STATE;
            case 0x0B:
                return CHANGE_CLIENT_AUDIO_STATE;
            case 0x0C:
                return CHANGE_AUDIO_STATUS;
            case 0x0D:
                return HEART_BEAT;
            case 0x0E:
                return SYNC_CLIP;
            case 0x0F:
                return CHANGE_VIDEO_STATE;
            case 0x10:
                return CHANGE_AUDIO_STATE;
            case 0x11:
                return CHANGE_STREAM_STATE;
            case 0x18:
                return DENY_PROTOCOL;
            case 0x17:
                return ADMIT_PROTOCOL;
            case 0x16:
                return PUT_IN_WAITING_ROOM;
            case 0x07:
                return CHANGE_ROLE;
            case 0x14:
                return STOP_SHARE;
            case 0x12:
                return MUTE_ALL;
            case 0x15:
                return CHANGE_WAITING_ROOM_STATE;
            case 0x13:
                return START_SHARE;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
