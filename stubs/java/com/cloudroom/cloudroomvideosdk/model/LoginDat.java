// Stand-in for the Cloudroom video SDK login data, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class LoginDat {
    public String nickName;
    public String privAcnt;
    public String authAcnt;
    public String authPswd;
}
