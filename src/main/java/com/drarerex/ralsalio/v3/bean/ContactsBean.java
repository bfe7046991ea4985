/*
 * Holds one contact's user name and display name as plain fields with getters and setters; nothing
 * is validated, and unset values stay null and print as "null" in toString.
 */
package com.drarerex.ralsalio.v3.bean;

public class ContactsBean {

    private String userName;
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public String getUserName() {
        return userName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "ContactsBean{" +
                "userName='" + userName + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }
}
