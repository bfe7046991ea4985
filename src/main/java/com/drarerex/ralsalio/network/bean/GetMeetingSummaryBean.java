/*
 * Carries a meeting's summary record together with a member count and sign-in and sign-out lists.
 * The summary is an inner MeetingSummary with times, theme, room, notes, ids and an absence list,
 * each stored as a string. The list fields are single strings rather than collections, so any
 * splitting into names happens outside this code. All members only store or return values.
 */
package com.drarerex.ralsalio.network.bean;

public class GetMeetingSummaryBean {

    private MeetingSummary meetingSummary;
    /**
     * Kept apart from the sign-in and sign-out strings; no method counts entries, so this number
     * can disagree with them.
     */
    private int memberCount;
    private String signInList;
    private String signOutList;

    public MeetingSummary getMeetingSummary() {
        return meetingSummary;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public String getSignInList() {
        return signInList;
    }

    public String getSignOutList() {
        return signOutList;
    }

    public void setMeetingSummary(MeetingSummary meetingSummary) {
        this.meetingSummary = meetingSummary;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setSignInList(String signInList) {
        this.signInList = signInList;
    }

    public void setSignOutList(String signOutList) {
        this.signOutList = signOutList;
    }

    @Override
    public String toString() {
        return "GetMeetingSummaryBean{" +
                "meetingSummary=" + meetingSummary +
                ", memberCount=" + memberCount +
                ", signInList='" + signInList + '\'' +
                ", signOutList='" + signOutList + '\'' +
                '}';
    }

    /**
     * Not static, so each instance holds a reference to an enclosing GetMeetingSummaryBean; from
     * Java code a new one needs that outer instance, written outer.new MeetingSummary().
     */
    public class MeetingSummary {

        private String startTime;
        private String theme;
        private String room;
        /**
         * Both ids are strings here, unlike the numeric ids in other beans of this package, so
         * comparing them with those needs a conversion.
         */
        private String sysId;
        private String summary;
        private String note;
        private String endTime;
        private String meetingSysId;
        /**
         * One string like signInList and signOutList; no method splits it into entries.
         */
        private String absenceList;

        public String getAbsenceList() {
            return absenceList;
        }

        public void setAbsenceList(String absenceList) {
            this.absenceList = absenceList;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getMeetingSysId() {
            return meetingSysId;
        }

        public String getNote() {
            return note;
        }

        public String getRoom() {
            return room;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getSummary() {
            return summary;
        }

        public String getSysId() {
            return sysId;
        }

        public String getTheme() {
            return theme;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setMeetingSysId(String meetingSysId) {
            this.meetingSysId = meetingSysId;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setRoom(String room) {
            this.room = room;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setSysId(String sysId) {
            this.sysId = sysId;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        @Override
        public String toString() {
            // Prints sysId and meetingSysId first and every field quoted, so an unset one shows as
            // 'null'.
            return "MeetingSummary{" +
                    "sysId='" + sysId + '\'' +
                    ", theme='" + theme + '\'' +
                    ", meetingSysId='" + meetingSysId + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", absenceList='" + absenceList + '\'' +
                    ", room='" + room + '\'' +
                    ", summary='" + summary + '\'' +
                    ", note='" + note + '\'' +
                    '}';
        }
    }
}
