/*
 * Holds the details for joining a VIP meeting: meeting id, password, name, display name, audio and
 * video flags, and a version string. A device number and a meeting type can be set but not read
 * back through this class.
 */
package com.drarerex.ralsalio.network.parameters;

public class JoinVIPMeetingParameter {

    private String meetingId;
    private String password;
    private String name;
    private String displayName;
    private boolean audioOn;
    private boolean videoOn;
    /**
     * A free-form String; nothing here checks its format.
     */
    private String version;
    // Recorded for the callers; joinMeetingVip does not send these two.
    private String deviceNo;
    private String meetingType;

    public String getDisplayName() {
        return displayName;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    /**
     * Prints the first seven fields but not deviceNo or meetingType, and labels the flags
     * isAudioOn and isVideoOn instead of using the field names.
     */
    @Override
    public String toString() {
        return "JoinVIPMeetingParameter{" +
                "meetingId='" + meetingId + '\'' +
                ", password='" + password + '\'' +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", isAudioOn=" + audioOn +
                ", isVideoOn=" + videoOn +
                ", version='" + version + '\'' +
                '}';
    }
}
