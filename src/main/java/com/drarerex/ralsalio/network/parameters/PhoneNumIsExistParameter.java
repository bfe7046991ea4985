package com.drarerex.ralsalio.network.parameters;

/**
 * Carries the phone number as a String, unlike RegisterParameter, which stores it as a long.
 */
public class PhoneNumIsExistParameter {
    private String phoneNumber;

    //getter method is used to get field values of a class.
    public String getPhoneNumber() { return this.phoneNumber; }

    //setter method is used to set field values of a class.
    public void setPhoneNumber(String value) { this.phoneNumber = value; }

    @Override
    public String toString() {
        return "PhoneNumIsExistParameter{" +
                "phoneNumber='" + phoneNumber + '\'' +
                '}';
    }
}
