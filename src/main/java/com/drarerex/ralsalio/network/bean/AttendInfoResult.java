/*
 * Describes one meeting as a response envelope: a success flag, an error code and message, and a
 * ResultBean with the meeting's schedule, sponsor, codes and participants as ParticipantListBean
 * entries. Every member only stores or returns a value; no method parses the time strings, checks
 * the counts or copies the list. Callers read getResult first, then the meeting fields or
 * getParticipantList, and each step may yield null or a zero default when the field was not set.
 */
package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class AttendInfoResult {

    private boolean status;
    private String errorCode;
    private String error;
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
        // Here error is quoted like errorCode, so both print as 'null' when unset.
        return "AttendInfoResult{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", error='" + error + '\'' +
                ", result=" + result +
                '}';
    }

    /**
     * Static nested, so instances exist without an enclosing AttendInfoResult; it holds the
     * meeting itself.
     */
    public static class ResultBean {

        /**
         * Stored apart from participantList and nothing here keeps the two equal, so a count of 3
         * can sit beside a list of 2 entries or a null list.
         */
        private int participantNum;
        /**
         * Start and end times are plain strings and duration is a separate int; no method derives
         * one from the others, so all three must be set for them to agree.
         */
        private String endTime;
        private String sponsor;
        private String theme;
        private String invitationCode;
        private String password;
        private String startTime;
        private int duration;
        private String meetingId;
        /**
         * A long here, while ParticipantListBean.sysId is an int, so moving a value from this one
         * to that one needs a narrowing cast.
         */
        private long sysId;
        /**
         * A primitive flag, so it reads false until setWeek is called.
         */
        private boolean week;
        /**
         * Kept by reference: the setter stores the given list and the getter returns that same
         * list, so edits through either change this bean.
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

        public long getSysId() {
            return sysId;
        }

        public String getTheme() {
            return theme;
        }

        public boolean isWeek() {
            return week;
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

        public void setSysId(long sysId) {
            this.sysId = sysId;
        }

        public void setTheme(String theme) {
            this.theme = theme;
        }

        public void setWeek(boolean week) {
            this.week = week;
        }

        @Override
        public String toString() {
            // Fields print in an order different from their declaration, starting with sysId; the
            // participant list prints each entry through its own toString, and a null list prints
            // as null.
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
                    ", week=" + week +
                    ", participantList=" + participantList +
                    '}';
        }

        /**
         * One participant in the meeting; static nested, so it is built without outer instances
         * and holds only its own ids and contact fields.
         */
        public static class ParticipantListBean {

            private int sysId;
            private int attendId;
            private String userName;
            /**
             * A long, so a number with a leading zero or a plus sign cannot be kept as written,
             * and it reads 0 when unset.
             */
            private long phoneNumber;
            private String email;
            /**
             * Three name fields are kept side by side and no getter falls back from one to
             * another, so a caller choosing a label must pick among them.
             */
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
                // String fields print quoted and numeric ones bare, so an unset phoneNumber shows
                // as 0 while an unset email shows as 'null'.
                return "ParticipantListBean{" +
                        "sysId=" + sysId +
                        ", attendId=" + attendId +
                        ", userName='" + userName + '\'' +
                        ", phoneNumber=" + phoneNumber +
                        ", email='" + email + '\'' +
                        ", displayName='" + displayName + '\'' +
                        ", memoName='" + memoName + '\'' +
                        '}';
            }
        }
    }
}
