/*
 * Holds a phone number and an int type for requesting an SMS code.
 */
package com.drarerex.ralsalio.network.parameters;

public class GetSmsCodeParameter {

    /**
     * A long, so the number is stored without leading zeros or a plus sign and defaults to 0.
     */
    private long phoneNumber;
    private int type;

    public long getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "GetSmsCodeParameter{" +
                "phoneNumber=" + phoneNumber +
                ", type=" + type +
                '}';
    }
}
