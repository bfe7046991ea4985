package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class MeetingListResult extends VPanelResponseV3 {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "MeetingListResult{" +
            "status=" + isStatus() +
            ", errorCode='" + getErrorCode() + '\'' +
            ", error='" + getError() + '\'' +
            ", result=" + result +
            '}';
    }

    public static class ResultBean {

        private List<MeetingListBean> meetingList;

        public List<MeetingListBean> getMeetingList() {
            return meetingList;
        }

        public void setMeetingList(List<MeetingListBean> meetingList) {
            this.meetingList = meetingList;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                "meetingList=" + meetingList +
                '}';
        }

        /**
         * startTime/endTime as "yyyy-MM-dd HH:mm:ss"; state 0 = not started, 2 = timed out or cancelled.
         */
        public static class MeetingListBean {

            private long sysId;
            private String theme;
            private String startTime;
            private String endTime;
            private String meetingId;
            private String password;
            private int state;
            private int crossDay;
            private boolean conflict;
            private boolean canJoin;
            private String createBy;

            public long getSysId() {
                return sysId;
            }

            public void setSysId(long sysId) {
                this.sysId = sysId;
            }

            public String getTheme() {
                return theme;
            }

            public void setTheme(String theme) {
                this.theme = theme;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getMeetingId() {
                return meetingId;
            }

            public void setMeetingId(String meetingId) {
                this.meetingId = meetingId;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getCrossDay() {
                return crossDay;
            }

            public void setCrossDay(int crossDay) {
                this.crossDay = crossDay;
            }

            public boolean isConflict() {
                return conflict;
            }

            public void setConflict(boolean conflict) {
                this.conflict = conflict;
            }

            public boolean isCanJoin() {
                return canJoin;
            }

            public void setCanJoin(boolean canJoin) {
                this.canJoin = canJoin;
            }

            public String getCreateBy() {
                return createBy;
            }

            public void setCreateBy(String createBy) {
                this.createBy = createBy;
            }

            @Override
            public String toString() {
                return "MeetingListBean{" +
                    "sysId=" + sysId +
                    ", theme='" + theme + '\'' +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", meetingId='" + meetingId + '\'' +
                    ", password='" + password + '\'' +
                    ", state=" + state +
                    ", crossDay=" + crossDay +
                    ", conflict=" + conflict +
                    ", canJoin=" + canJoin +
                    ", createBy='" + createBy + '\'' +
                    '}';
            }
        }
    }
}
