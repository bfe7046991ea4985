// Stand-in for the Cloudroom video SDK audio state, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public enum ASTATUS {
    AUNKNOWN, ANULL, ACLOSE, AOPEN, AOPENING;

    public int value() {
        return ordinal();
    }
}
