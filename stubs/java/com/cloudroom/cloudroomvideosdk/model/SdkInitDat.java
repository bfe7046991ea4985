// Stand-in for the Cloudroom video SDK init data, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class SdkInitDat {
    public String sdkDatSavePath;
}
