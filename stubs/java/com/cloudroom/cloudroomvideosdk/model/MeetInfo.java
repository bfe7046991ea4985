// Stand-in for the Cloudroom video SDK meeting info, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class MeetInfo {
    public int ID;
    public String pswd = "";
    public String subject = "";
}
