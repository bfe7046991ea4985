/*
 * Holds the numeric device-type codes carried in session data and turns a code into the drawable
 * used as its icon; MeetingSessionManager also asks it whether a session's device counts.
 */
package com.drarerex.ralsalio.utility;

import androidx.annotation.DrawableRes;

import com.drarerex.ralsalio.fragments.R;

public class MeetingDeviceTypeUtil {

    /**
     * These codes are compared with SessionData.deviceType bytes; each fits in a byte, so the
     * switch below can use them as case labels.
     */
    public static final int TYPE_NONE = 0x00;
    public static final int TYPE_PC = 0x01;
    public static final int TYPE_TABLET = 0x02;
    public static final int TYPE_PHONE = 0x03;
    public static final int TYPE_IPAD = 0x04;
    public static final int TYPE_VPANEL = 0x05;
    public static final int TYPE_WEB = 0x06;
    public static final int TYPE_OTHER = 0x07;

    private MeetingDeviceTypeUtil() {

    }

    public static boolean isDeviceSupported(byte deviceType, byte vip) {
        return true;

    }

    @DrawableRes
    public static int getDeviceIconRes(byte deviceType) {
        // The phone icon is the default, so TYPE_PHONE, TYPE_NONE, TYPE_WEB, TYPE_OTHER and any
        // unknown code all get it.
        int id = R.drawable.icon_phone;

        switch (deviceType) {

            case TYPE_VPANEL:
                id = R.drawable.icon_vpanel;
                break;
            case TYPE_PC:
                id = R.drawable.icon_pc;
                break;
            // Tablets and iPads share one icon.
            case TYPE_TABLET:
            case TYPE_IPAD:
                id = R.drawable.icon_pad;
                break;
            case TYPE_PHONE:
            default:
                break;
        }

        return id;
    }
}
