/*
 * Holds what a participant gives to join a meeting: meeting id, password, name, display name, and
 * whether audio and video start on. toString is not overridden, so printing an instance shows the
 * default Object form.
 */
package com.drarerex.ralsalio.network.parameters;

public class JoinMeetingParameter {

    private String name;
    private String meetingId;
    private String password;
    private String displayName;
    /**
     * Both flags default to false when not set.
     */
    private boolean audioOn;
    private boolean videoOn;


    /**
     * These keys match the field names meetingId, password and displayName; name, audioOn and
     * videoOn have no key constant.
     */
    public static final String MEETING_ID_KEY = "meetingId";
    public static final String PASSWORD_KEY = "password";
    public static final String DISPLAY_NAME_KEY = "displayName";

    public String getName() {
        return name;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }
}
