package com.drarerex.ralsalio.network.parameters;

/**
 * Holds only the userId to look up. It starts null until setUserId runs.
 */
public class UserIdIsExistParameter {
    private String userId;

    //getter method is used to get field values of a class.
    public String getUserId() { return this.userId; }

    //setter method is used to set field values of a class.
    public void setUserId(String value) { this.userId = value; }

    @Override
    public String toString() {
        return "UserIdIsExistParameter{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
