package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class MeetingListResultByMeetingId extends VPanelResponseV3 {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "MeetingListResultByMeetingId{" +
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

        public static class MeetingListBean {

            private long sysId;
            private String startTime;
            private String endTime;
            private int state;

            public long getSysId() {
                return sysId;
            }

            public void setSysId(long sysId) {
                this.sysId = sysId;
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

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            @Override
            public String toString() {
                return "MeetingListBean{" +
                    "sysId=" + sysId +
                    ", startTime='" + startTime + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", state=" + state +
                    '}';
            }
        }
    }
}
