/*
 * Collects a login request made with a verification code: device type, app version, the code, an
 * int type, and both a phone number and an email.
 */
package com.drarerex.ralsalio.network.parameters;

public class LoginByVerifyCodeParameter {

    private String deviceType;
    private String version;
    /**
     * Both phoneNumber and email are held, and nothing here requires exactly one of them to be
     * set; an unset phone number is 0.
     */
    private long phoneNumber;
    private String email;
    private String verificationCode;
    /**
     * An int whose values are not defined here; it defaults to 0.
     */
    private int type;

    public String getDeviceType() {
        return deviceType;
    }

    public String getEmail() {
        return email;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Prints every field, the verification code included.
     */
    @Override
    public String toString() {
        return "LoginByVerifyCodeParameter{" +
                "deviceType='" + deviceType + '\'' +
                ", version='" + version + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", email='" + email + '\'' +
                ", verificationCode='" + verificationCode + '\'' +
                ", type=" + type +
                '}';
    }
}
