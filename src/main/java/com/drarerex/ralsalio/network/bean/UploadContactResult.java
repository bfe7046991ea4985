package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class UploadContactResult extends VPanelResponseV3 {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "UploadContactResult{" +
            "status=" + isStatus() +
            ", errorCode='" + getErrorCode() + '\'' +
            ", error='" + getError() + '\'' +
            ", result=" + result +
            '}';
    }

    public static class ResultBean {

        private String userName;
        private long phoneNumber;
        private String displayName;
        private String memoName;
        private String email;
        private int state;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public long getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(long phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getMemoName() {
            return memoName;
        }

        public void setMemoName(String memoName) {
            this.memoName = memoName;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return "ResultBean{" +
                "userName='" + userName + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", displayName='" + displayName + '\'' +
                ", memoName='" + memoName + '\'' +
                ", email='" + email + '\'' +
                ", state=" + state +
                '}';
        }
    }
}
