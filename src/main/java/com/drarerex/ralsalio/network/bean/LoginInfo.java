package com.drarerex.ralsalio.network.bean;

public class LoginInfo {

    private String accessToken;
    private String userId;
    private String displayName;
    private String cellPhone;
    private String email;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "LoginInfo{" +
            "accessToken='" + accessToken + '\'' +
            ", userId='" + userId + '\'' +
            ", displayName='" + displayName + '\'' +
            ", cellPhone='" + cellPhone + '\'' +
            ", email='" + email + '\'' +
            '}';
    }
}
