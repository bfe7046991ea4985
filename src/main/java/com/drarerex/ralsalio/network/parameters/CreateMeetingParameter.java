/*
 * Collects the settings for creating a meeting: name, password, lock state, display name, and
 * audio and video flags. Two more flags, videoMeeting and autoJoin, can be set but not read back
 * through this class.
 */
package com.drarerex.ralsalio.network.parameters;

import com.drarerex.ralsalio.network.base.AbstractParameter;

public class CreateMeetingParameter extends AbstractParameter {
    private String meetingName; //会议室名字
    private String password; //会议室密码
    /**
     * locked, audioOn and videoOn are primitives, so any flag left unset reads as false: an
     * unlocked meeting with audio and video off.
     */
    private boolean locked;
    private String displayName;
    private boolean audioOn;
    private boolean videoOn;
    // Recorded for the callers; the create request does not send these two.
    private boolean videoMeeting;
    private boolean autoJoin;

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getPassword() {
        return password;
    }

    public boolean isVideoOn() {
        return videoOn;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAudioOn(boolean audioOn) {
        this.audioOn = audioOn;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * These two setters have no matching getter in this class.
     */
    public void setVideoMeeting(boolean videoMeeting) {
        this.videoMeeting = videoMeeting;
    }

    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
    }
}
