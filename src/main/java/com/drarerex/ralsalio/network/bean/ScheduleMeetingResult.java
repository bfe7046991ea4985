package com.drarerex.ralsalio.network.bean;

public class ScheduleMeetingResult extends VPanelResponseV3 {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ScheduleMeetingResult{" +
            "status=" + isStatus() +
            ", errorCode='" + getErrorCode() + '\'' +
            ", error='" + getError() + '\'' +
            ", result=" + result +
            '}';
    }

    public static class ResultBean {

        private long sysId;
        private String invitationCode;

        public long getSysId() {
            return sysId;
        }

        public void setSysId(long sysId) {
            this.sysId = sysId;
        }

        public String getInvitationCode() {
            return invitationCode;
        }

        public void setInvitationCode(String invitationCode) {
            this.invitationCode = invitationCode;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                "sysId=" + sysId +
                ", invitationCode='" + invitationCode + '\'' +
                '}';
        }
    }
}
