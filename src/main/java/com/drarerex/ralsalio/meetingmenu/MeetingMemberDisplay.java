/*
 * Holds one meeting member's display state: userId, title, and the host, mute and call flags, with
 * callOn starting false. copy builds a new instance with the same values, while copyFrom
 * overwrites this instance in place.
 */
package com.drarerex.ralsalio.meetingmenu;

public class MeetingMemberDisplay {
    public String userId;
    public String title;

    public boolean isHost;
    public boolean muteOn;
    public boolean callOn = false;

    /**
     * Fields are assigned directly, so the copy and the original share the same String objects.
     */
    public MeetingMemberDisplay copy() {
        MeetingMemberDisplay copy = new MeetingMemberDisplay();
        copy.userId = this.userId;
        copy.title = this.title;
        copy.isHost = this.isHost;
        copy.muteOn = this.muteOn;
        copy.callOn = this.callOn;
        return copy;
    }

    public void copyFrom(MeetingMemberDisplay other) {

        this.userId = other.userId;
        this.title = other.title;
        this.isHost = other.isHost;
        this.muteOn = other.muteOn;
        this.callOn = other.callOn;
    }


    @Override
    public String toString() {
        return "MeetingMemberDisplay{" +
                "userID='" + userId + '\'' +
                ", title='" + title + '\'' +
                ", isHost=" + isHost +
                ", muteOn=" + muteOn +
                ", callOn=" + callOn +
                '}';
    }
}
