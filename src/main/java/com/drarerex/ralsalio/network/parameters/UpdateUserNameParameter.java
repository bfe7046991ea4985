package com.drarerex.ralsalio.network.parameters;

/**
 * Carries userName and displayName separately. A field left unset stays null rather than falling
 * back to the other one.
 */
public class UpdateUserNameParameter {

    private String userName;
    private String displayName;

    //getter method is used to get field values of a class.
    public String getDisplayName() { return this.displayName; }
    public String getUserName() { return this.userName; }

    //setter method is used to set field values of a class.
    public void setDisplayName(String value) { this.displayName = value; }
    public void setUserName(String value) { this.userName = value; }

    @Override
    public String toString() {
        return "UpdateUserNameParameter{" +
                "userName='" + userName + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }
}
