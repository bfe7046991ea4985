/*
 * Pairs an email address with a verification code for checking that code; toString prints both.
 */
package com.drarerex.ralsalio.network.parameters;

public class EmailCheckVerifCodeParameter {

    /**
     * Kept as a String, unlike the phone-number checks, which use a long.
     */
    private String email;
    private String verificationCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }


    @Override
    public String toString() {
        return "EmailCheckVerifCodeParameter{" +
                "email='" + email + '\'' +
                ", verificationCode='" + verificationCode + '\'' +
                '}';
    }
}
