package com.drarerex.ralsalio.network.parameters;

/**
 * Pairs an email with its verification code, both null until set. toString lists verificationCode
 * before email.
 */
public class ResetEmailParams {
    private String email;
    private String verificationCode;

    //getter method is used to get field values of a class.
    public String getEmail() { return this.email; }
    public String getVerificationCode() { return this.verificationCode; }

    //setter method is used to set field values of a class.
    public void setEmail(String value) { this.email = value; }
    public void setVerificationCode(String value) { this.verificationCode = value; }

    @Override
    public String toString() {
        return "ResetEmailParams{" +
                "verificationCode='" + verificationCode + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
