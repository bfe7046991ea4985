package com.drarerex.ralsalio.network.parameters;

public class ResetPhoneNumParams {
    private String verificationCode;
    /**
     * Held as a long, so a leading zero or plus sign is lost, and an unset number reads as 0.
     */
    private long newPhoneNum;

    //getter method is used to get field values of a class.
    public long getNewPhoneNum() { return this.newPhoneNum; }
    public String getVerificationCode() { return this.verificationCode; }

    //setter method is used to set field values of a class.
    public void setNewPhoneNum(long value) { this.newPhoneNum = value; }
    public void setVerificationCode(String value) { this.verificationCode = value; }

    @Override
    public String toString() {
        return "ResetPhoneNumParams{" +
                "verificationCode='" + verificationCode + '\'' +
                ", newPhoneNum=" + newPhoneNum +
                '}';
    }
}
