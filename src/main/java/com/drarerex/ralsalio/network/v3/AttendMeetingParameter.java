/*
 * Holds the details of one meeting (theme, times, duration, id, password, attendees, invite code,
 * sponsor, creator and a modify flag) as a mutable bean filled through setters. It is Parcelable,
 * so a filled instance can be put into an Intent or Bundle and rebuilt on the other side through
 * CREATOR. writeToParcel and the Parcel constructor must read and write exactly the same fields in
 * the same order, because a Parcel stores values by position and not by name.
 */
package com.drarerex.ralsalio.network.v3;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendMeetingParameter implements Parcelable {
    private String theme;
    private String startTime;
    private long duration;
    private String meetingId;
    private String password;
    /**
     * Recurring-week flag; it is parcelled as one byte, like isModifyMode.
     */
    private boolean week;
    private String attendPeople;
    private String attendPeopleShow;
    private String sysId;
    private String inviteCode;
    /**
     * Parcelled after inviteCode and before sponsor; keep both sides in that position.
     */
    private boolean isModifyMode;
    private String sponsor;
    private String createBy;
    private String endTime;


    /**
     * Lets callers build an instance step by step with setters; any field left unset stays null, 0
     * or false and is parcelled that way.
     */
    public AttendMeetingParameter() {
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setWeek(boolean week) {
        this.week = week;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings, a long and bytes, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order, which the Parcel constructor mirrors: theme, startTime, duration,
        // meetingId, password, week, attendPeople, attendPeopleShow, sysId, inviteCode,
        // isModifyMode, sponsor, createBy, endTime. Adding a field means inserting it at the same
        // spot on both sides, or every later field reads the wrong value.
        dest.writeString(this.theme);
        dest.writeString(this.startTime);
        dest.writeLong(this.duration);
        dest.writeString(this.meetingId);
        dest.writeString(this.password);
        // Parcel has no plain boolean writer here, so true is written as byte 1 and false as 0;
        // the reader treats any nonzero byte as true.
        dest.writeByte(this.week ? (byte) 1 : (byte) 0);
        dest.writeString(this.attendPeople);
        dest.writeString(this.attendPeopleShow);
        dest.writeString(this.sysId);
        dest.writeString(this.inviteCode);
        dest.writeByte(this.isModifyMode? (byte) 1: (byte) 0);
        dest.writeString(this.sponsor);
        dest.writeString(this.createBy);
        dest.writeString(this.endTime);
    }

    public String getAttendPeople() {
        return attendPeople;
    }

    public String getAttendPeopleShow() {
        return attendPeopleShow;
    }

    public String getCreateBy() {
        return createBy;
    }

    public long getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getPassword() {
        return password;
    }

    public String getSponsor() {
        return sponsor;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getSysId() {
        return sysId;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isModifyMode() {
        return isModifyMode;
    }

    public boolean isWeek() {
        return week;
    }

    public void setAttendPeople(String attendPeople) {
        this.attendPeople = attendPeople;
    }

    public void setAttendPeopleShow(String attendPeopleShow) {
        this.attendPeopleShow = attendPeopleShow;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setModifyMode(boolean modifyMode) {
        isModifyMode = modifyMode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    @Override
    public String toString() {
        // Prints every field, including nulls as the text "null".
        return "AttendMeetingParameter{" +
                "theme='" + theme + '\'' +
                ", startTime='" + startTime + '\'' +
                ", duration=" + duration +
                ", meetingId='" + meetingId + '\'' +
                ", password='" + password + '\'' +
                ", week=" + week +
                ", attendPeople='" + attendPeople + '\'' +
                ", attendPeopleShow='" + attendPeopleShow + '\'' +
                ", sysId='" + sysId + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", isModifyMode=" + isModifyMode +
                ", sponsor='" + sponsor + '\'' +
                ", createBy='" + createBy + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Null strings come back as null, and
     * a byte of 0 becomes false.
     */
    protected AttendMeetingParameter(Parcel in) {
        this.theme = in.readString();
        this.startTime = in.readString();
        this.duration = in.readLong();
        this.meetingId = in.readString();
        this.password = in.readString();
        this.week = in.readByte() != 0;
        this.attendPeople = in.readString();
        this.attendPeopleShow = in.readString();
        this.sysId = in.readString();
        this.inviteCode = in.readString();
        this.isModifyMode = in.readByte() !=0;
        this.sponsor = in.readString();
        this.createBy = in.readString();
        this.endTime = in.readString();
    }

    /**
     * Android uses this static field, found by name, to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<AttendMeetingParameter> CREATOR = new Creator<AttendMeetingParameter>() {
        @Override
        public AttendMeetingParameter createFromParcel(Parcel source) {
            return new AttendMeetingParameter(source);
        }

        @Override
        public AttendMeetingParameter[] newArray(int size) {
            return new AttendMeetingParameter[size];
        }
    };

}
