/*
 * Pairs a phone number with a verification code for a code check; toString prints both.
 */
package com.drarerex.ralsalio.network.parameters;

public class CheckVerifCodeParameter {

    /**
     * Held as a long, so it keeps digits only, drops leading zeros and reads 0 when never set.
     */
    private long phoneNumber;
    private String verificationCode;

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }


    @Override
    public String toString() {
        return "CheckVerifCodeParameter{" +
                "phoneNumber=" + phoneNumber +
                ", verificationCode='" + verificationCode + '\'' +
                '}';
    }
}
