// Stand-in for the Cloudroom video SDK video state, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public enum VSTATUS {
    VUNKNOWN, VNULL, VCLOSE, VOPEN, VOPENING;

    public int value() {
        return ordinal();
    }
}
