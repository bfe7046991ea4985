// Stand-in for the Cloudroom video SDK video info, which no registry serves.
package com.cloudroom.cloudroomvideosdk.model;

public class UsrVideoInfo extends UsrVideoId {
    public String videoName;

    public UsrVideoInfo(String userId, short videoID, String videoName) {
        super(userId, videoID);
        this.videoName = videoName;
    }
}
