package com.drarerex.ralsalio.network.bean;

public class ScheduleMeetingResult {

    private boolean status;
    private String errorCode;
    private String error;
    private ResultBean result;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ScheduleMeetingResult{" +
            "status=" + status +
            ", errorCode='" + errorCode + '\'' +
            ", error='" + error + '\'' +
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
