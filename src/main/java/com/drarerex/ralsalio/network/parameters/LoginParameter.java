/*
 * Holds login data in two forms, a user id with a password and a phone number with a verification
 * code, together with the device type and app version. Nothing here requires one form over the
 * other.
 */
package com.drarerex.ralsalio.network.parameters;

import com.drarerex.ralsalio.network.base.AbstractParameter;

public class LoginParameter extends AbstractParameter {
    private String userId;
    private String password;
    private String deviceType;
    private String version;
    /**
     * A long that defaults to 0, so an unset number cannot be told apart from 0 here.
     */
    private long phoneNumber;
    private String verificationCode;

    public String getDeviceType() {
        return deviceType;
    }

    public String getPassword() {
        return password;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getVersion() {
        return version;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * verificationCode is printed without quotes, unlike the other strings, so a null code shows
     * as null and an empty code shows as nothing.
     */
    @Override
    public String toString() {
        return "LoginParameter{" +
                "userId='" + userId + '\'' +
                ", password='" + password + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", version='" + version + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", verificationCode=" + verificationCode +
                '}';
    }
}
