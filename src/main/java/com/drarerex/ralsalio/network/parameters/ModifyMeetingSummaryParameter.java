/*
 * Holds the six text values sent when a meeting's summary is changed. They are filled once through
 * the constructor and can afterwards be read or replaced one at a time through the getters and
 * setters. No field is checked, so any of them may be null or empty. toString renders all six in
 * declaration order, wraps each in single quotes and prints an unset value as null.
 */
package com.drarerex.ralsalio.network.parameters;

public class ModifyMeetingSummaryParameter {

    private String meetingSysId;
    private String absenceList;
    private String room;
    private String summary;
    private String note;
    private String theme;


    /**
     * Arguments are matched by position and all six are Strings, so swapping two of them still
     * compiles and quietly stores each value in the other's field. The order is meetingSysId,
     * absenceList, room, summary, note, theme.
     */
    public ModifyMeetingSummaryParameter(String meetingSysId, String absenceList, String room, String summary, String note,String theme) {
        this.meetingSysId = meetingSysId;
        this.absenceList = absenceList;
        this.room = room;
        this.summary = summary;
        this.note = note;
        this.theme = theme;
    }

    //getter method is used to get field values of a class.
    public String getAbsenceList() { return this.absenceList; }
    public String getMeetingSysId() { return this.meetingSysId; }
    public String getNote() { return this.note; }
    public String getRoom() { return this.room; }
    public String getSummary() { return this.summary; }
    public String getTheme() { return this.theme; }

    //setter method is used to set field values of a class.
    public void setAbsenceList(String value) { this.absenceList = value; }
    public void setMeetingSysId(String value) { this.meetingSysId = value; }
    public void setNote(String value) { this.note = value; }
    public void setRoom(String value) { this.room = value; }
    public void setSummary(String value) { this.summary = value; }
    public void setTheme(String value) { this.theme = value; }

    @Override
    public String toString() {
        return "ModifyMeetingSummaryParameter{" +
                "meetingSysId='" + meetingSysId + '\'' +
                ", absenceList='" + absenceList + '\'' +
                ", room='" + room + '\'' +
                ", summary='" + summary + '\'' +
                ", note='" + note + '\'' +
                ", theme='" + theme + '\'' +
                '}';
    }
}
