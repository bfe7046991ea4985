// Stand-in for the Cloudroom video SDK member info, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class MemberInfo {
    public String userId;
    public String nickName;
    public ASTATUS audioStatus = ASTATUS.ACLOSE;
    public VSTATUS videoStatus = VSTATUS.VCLOSE;
}
