/*
 * Carries the fields of an account registration request. There is no constructor that takes
 * values, so each field is set through its own setter. Any field never set stays null, or 0 for
 * the phone number and type.
 */
package com.drarerex.ralsalio.network.parameters;

public class RegisterParameter {
    private String userName;
    private String displayName;
    private String password;
    private String verificationCode;
    /**
     * The phone number is held as a long rather than as text, so it holds digits only and cannot
     * keep leading zeros.
     */
    private long phoneNumber;
    private String email;
    private String deviceType;
    /**
     * If type is never set it reads as 0, which cannot be told apart from an explicit 0.
     */
    private int type;

    //getter method is used to get field values of a class.
    public String getDeviceType() { return this.deviceType; }
    public String getDisplayName() { return this.displayName; }
    public String getEmail() { return this.email; }
    public String getPassword() { return this.password; }
    public long getPhoneNumber() { return this.phoneNumber; }
    public int getType() { return this.type; }
    public String getUserName() { return this.userName; }
    public String getVerificationCode() { return this.verificationCode; }

    //setter method is used to set field values of a class.
    public void setDeviceType(String value) { this.deviceType = value; }
    public void setDisplayName(String value) { this.displayName = value; }
    public void setEmail(String value) { this.email = value; }

    public void setPassword(String value) { this.password = value; }
    public void setPhoneNumber(long value) { this.phoneNumber = value; }
    public void setType(int value) { this.type = value; }
    public void setUserName(String value) { this.userName = value; }
    public void setVerificationCode(String value) { this.verificationCode = value; }

    @Override
    public String toString() {
        // Lists all eight fields in declaration order, quoting the string fields and printing the
        // two numeric fields bare, with unset strings shown as null.
        return "RegisterParameter{" +
                "userName='" + userName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", password='" + password + '\'' +
                ", verificationCode='" + verificationCode + '\'' +
                ", phoneNumber=" + phoneNumber +
                ", email='" + email + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", type=" + type +
                '}';
    }
}
