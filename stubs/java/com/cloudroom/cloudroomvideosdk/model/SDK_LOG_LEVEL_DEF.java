// Stand-in for the Cloudroom video SDK log levels, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public enum SDK_LOG_LEVEL_DEF {
    SDKLEVEL_DEBUG, SDKLEVEL_INFO, SDKLEVEL_WARN, SDKLEVEL_ERR;

    public int value() {
        return ordinal();
    }
}
