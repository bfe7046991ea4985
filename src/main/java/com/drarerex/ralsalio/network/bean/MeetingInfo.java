/*
 * Describes how to join one meeting: ids, the caller's identity and host flag, the meeting server
 * address and port, a room id, a spec, free-tier values and a video meeting id. Almost every
 * member is a plain accessor; the one with logic is getVideoMeetingId, which turns the stored
 * string into an int once and caches it, using -1 for not yet parsed or not numeric.
 */
package com.drarerex.ralsalio.network.bean;

import android.text.TextUtils;

public class MeetingInfo {

    private String meetingId;
    private String meetingSysId;
    private String identity;

    private String meetingServerIp;

    private String meetingServerPort;

    private String zegoRoomId;

    private int spec;

    private boolean isFree;

    private int remainingSeconds;

    private int limit;

    /**
     * 是否是主持人
     */
    private boolean host;

    private String videoMeetingId;

    /**
     * Cache for getVideoMeetingId; -1 means no parsed value, so a real id of -1 cannot be told
     * apart from a failed parse.
     */
    private int intVideoMeetingId=-1;

    public int getVideoMeetingId() {
        // Parses only while the cache is -1 and the string is non-empty; for "1234" the first call
        // stores 1234 and later calls return it without parsing, while "abc" or "99999999999"
        // (beyond int range) throws inside the try, leaves -1 and is retried on every call.
        if(intVideoMeetingId==-1&&!TextUtils.isEmpty(videoMeetingId)){
            try {
                intVideoMeetingId=Integer.parseInt(videoMeetingId);
            }catch (Exception e){
                // not numeric: stays -1
            }
        }
        return intVideoMeetingId;
    }

    public void setVideoMeetingId(String videoMeetingId) {
        // Only the string is replaced and the cached int is left as it is, so after a successful
        // parse a new string does not change what getVideoMeetingId returns.
        this.videoMeetingId = videoMeetingId;
    }

    public String getIdentity() {
        return identity;
    }

    public int getLimit() {
        return limit;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getMeetingServerIp() {
        return meetingServerIp;
    }

    public String getMeetingServerPort() {
        return meetingServerPort;
    }

    public String getMeetingSysId() {
        return meetingSysId;
    }

    public int getRemainingSeconds() {
        return remainingSeconds;
    }

    public int getSpec() {
        return spec;
    }

    public String getZegoRoomId() {
        return zegoRoomId;
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isHost() {
        return host;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMeetingServerIp(String meetingServerIp) {
        this.meetingServerIp = meetingServerIp;
    }

    public void setMeetingServerPort(String meetingServerPort) {
        this.meetingServerPort = meetingServerPort;
    }

    public void setMeetingSysId(String meetingSysId) {
        this.meetingSysId = meetingSysId;
    }

    public void setRemainingSeconds(int remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public void setSpec(int spec) {
        this.spec = spec;
    }

    public void setZegoRoomId(String zegoRoomId) {
        this.zegoRoomId = zegoRoomId;
    }

    @Override
    public String toString() {
        // intVideoMeetingId prints as -1 until getVideoMeetingId has parsed the string, even when
        // videoMeetingId holds a number.
        return "MeetingInfo{" +
                "meetingId='" + meetingId + '\'' +
                ", meetingSysId='" + meetingSysId + '\'' +
                ", identity='" + identity + '\'' +
                ", meetingServerIp='" + meetingServerIp + '\'' +
                ", meetingServerPort='" + meetingServerPort + '\'' +
                ", zegoRoomId='" + zegoRoomId + '\'' +
                ", spec=" + spec +
                ", isFree=" + isFree +
                ", remainingSeconds=" + remainingSeconds +
                ", limit=" + limit +
                ", host=" + host +
                ", intVideoMeetingId=" + intVideoMeetingId +
                ", videoMeetingId='" + videoMeetingId + '\'' +
                '}';
    }
}
