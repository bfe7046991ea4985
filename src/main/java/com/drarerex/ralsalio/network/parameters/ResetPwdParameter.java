package com.drarerex.ralsalio.network.parameters;

/**
 * All four fields start null and are filled only through setters. Nothing here checks that account
 * or code is present.
 */
public class ResetPwdParameter {
    private String account;
    private String password;
    private String code;
    private String deviceType;

    //getter method is used to get field values of a class.
    public String getAccount() { return this.account; }
    public String getCode() { return this.code; }
    public String getDeviceType() { return this.deviceType; }
    public String getPassword() { return this.password; }

    //setter method is used to set field values of a class.
    public void setAccount(String value) { this.account = value; }
    public void setCode(String value) { this.code = value; }
    public void setDeviceType(String value) { this.deviceType = value; }
    public void setPassword(String value) { this.password = value; }

    @Override
    public String toString() {
        return "ResetPwdParameter{" +
                "account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", code='" + code + '\'' +
                ", deviceType='" + deviceType + '\'' +
                '}';
    }
}
