// Stand-in for the Cloudroom video SDK error codes, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR(0),
    CRVIDEOSDK_NOT_INIT(1),
    CRVIDEOSDK_LOGINSTATE_ERROR(2),
    CRVIDEOSDK_NOT_LOGIN(3),
    CRVIDEOSDK_MEETNOTEXIST(4),
    CRVIDEOSDK_PSWDERR(5),
    CRVIDEOSDK_NOT_IN_MEETING(6),
    CRVIDEOSDK_SCREEN_SHARING(7);

    private final int value;

    CRVIDEOSDK_ERR_DEF(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
