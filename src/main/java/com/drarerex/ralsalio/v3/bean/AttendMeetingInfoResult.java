/*
 * Holds a meeting-detail response: a status flag with an error code and message, plus a nested
 * ResultBean with the meeting's fields and a list of ParticipantListBean entries. Every member is
 * a plain field with a getter and setter, and nothing checks values or keeps fields consistent
 * with each other. Unset fields keep Java defaults: false, 0, or null. The toString methods nest,
 * so printing the outer object prints the result, its participant list, and each participant.
 */
package com.drarerex.ralsalio.v3.bean;

import java.util.List;

/**
 * Nothing here ties status to the other fields, so a caller must decide on its own whether to read
 * errorCode and error or to read result.
 */
public class AttendMeetingInfoResult {

    /**
     * Defaults to false until set, and is read through isStatus, which follows the boolean getter
     * naming convention.
     */
    private boolean status;
    private String errorCode;
    private String error;
    /**
     * May be null, for example when never set; getResult then returns null, so callers must check
     * before reading meeting details.
     */
    private ResultBean result;

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ResultBean getResult() {
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // String concatenation writes each null field as the text "null", so this never throws for
        // an unset field; result is expanded through ResultBean.toString.
        return "AttendMeetingInfoResult{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", error=" + error +
                ", result=" + result +
                '}';
    }

    /**
     * Static nested class, so it can be created and filled without an AttendMeetingInfoResult
     * instance.
     */
    public static class ResultBean {

        private int sysId;
        private String theme;
        /**
         * startTime and endTime are free-form strings with no format check, and duration is a
         * separate int; nothing keeps the three consistent.
         */
        private String startTime;
        private int duration;
        private String endTime;
        private String meetingId;
        private String password;
        private String sponsor;
        private String invitationCode;
        /**
         * Stored separately from participantList; nothing here keeps it equal to the list size, so
         * the two can disagree.
         */
        private int participantNum;
        /**
         * The setter stores the given list reference and the getter returns that same object, so
         * changes made through either are seen by this bean.
         */
        private List<ParticipantListBean> participantList;

        public int getDuration() {
            return duration;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getInvitationCode() {
            return invitationCode;
        }

        public String getMeetingId() {
            return meetingId;
        }

        public List<ParticipantListBean> getParticipantList() {
            return participantList;
        }

        public int getParticipantNum() {
            return participantNum;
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

        public int getSysId() {
            return sysId;
        }

        public String getTheme() {
            return theme;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setInvitationCode(String invitationCode) {
            this.invitationCode = invitationCode;
        }

        public void setMeetingId(String meetingId) {
            this.meetingId = meetingId;
        }

        public void setParticipantList(List<ParticipantListBean> participantList) {
            this.participantList = participantList;
        }

        public void setParticipantNum(int participantNum) {
            this.participantNum = participantNum;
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

        public void setSysId(int sysId) {
            this.sysId = sysId;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        @Override
        public String toString() {
            // participantList is printed through List.toString, which calls each
            // ParticipantListBean.toString; a null list prints as "null".
            return "ResultBean{" +
                    "sysId=" + sysId +
                    ", theme='" + theme + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", duration=" + duration +
                    ", endTime='" + endTime + '\'' +
                    ", meetingId='" + meetingId + '\'' +
                    ", password='" + password + '\'' +
                    ", sponsor='" + sponsor + '\'' +
                    ", invitationCode='" + invitationCode + '\'' +
                    ", participantNum=" + participantNum +
                    ", participantList=" + participantList +
                    '}';
        }

        /**
         * One participant entry. Static nested, so it can be built on its own and added to a
         * ResultBean's list.
         */
        public static class ParticipantListBean {

            private int sysId;
            private int attendId;
            private String userName;
            /**
             * A primitive long, so it holds digits only and reads as 0 when never set.
             */
            private long phoneNumber;
            private String email;
            private String displayName;
            private String memoName;

            public int getAttendId() {
                return attendId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public String getEmail() {
                return email;
            }

            public String getMemoName() {
                return memoName;
            }

            public long getPhoneNumber() {
                return phoneNumber;
            }

            public int getSysId() {
                return sysId;
            }

            public String getUserName() {
                return userName;
            }

            public void setAttendId(int attendId) {
                this.attendId = attendId;
            }

            public void setDisplayName(String displayName) {
                this.displayName = displayName;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public void setMemoName(String memoName) {
                this.memoName = memoName;
            }

            public void setPhoneNumber(long phoneNumber) {
                this.phoneNumber = phoneNumber;
            }

            public void setSysId(int sysId) {
                this.sysId = sysId;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            @Override
            public String toString() {
                // Called once for each element when the enclosing ResultBean prints its
                // participantList.
                return "ParticipantListBean{" +
                        "sysId=" + sysId +
                        ", attendId=" + attendId +
                        ", userName='" + userName + '\'' +
                        ", phoneNumber=" + phoneNumber +
                        ", email=" + email +
                        ", displayName='" + displayName + '\'' +
                        ", memoName=" + memoName +
                        '}';
            }
        }
    }
}
