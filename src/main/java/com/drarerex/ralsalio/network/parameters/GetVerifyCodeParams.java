/*
 * Holds a phone number and an int type for requesting a verification code.
 */
package com.drarerex.ralsalio.network.parameters;

public class GetVerifyCodeParams {
    /**
     * Kept as a String, unlike GetSmsCodeParameter's long, so leading zeros and a plus sign are
     * kept.
     */
    private String phoneNumber;
    private int type;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GetVerifyCodeParams{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", type=" + type +
                '}';
    }
}
