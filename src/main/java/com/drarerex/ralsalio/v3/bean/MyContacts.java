/*
 * Holds one contact's name, phone, note, version number and id. The fields are public and can be
 * written directly without the setters.
 */
package com.drarerex.ralsalio.v3.bean;

public class MyContacts {

    public String name;
    public String phone;
    public String note;
    /**
     * An int that defaults to 0 when never assigned.
     */
    public int newVersion;
    public String contactId;

    public String getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public int getNewVersion() {
        return newVersion;
    }

    public String getNote() {
        return note;
    }

    public String getPhone() {
        return phone;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewVersion(int newVersion) {
        this.newVersion = newVersion;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "MyContacts{" +
                "name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", note='" + note + '\'' +
                ", newVersion=" + newVersion +
                ", contactId='" + contactId + '\'' +
                '}';
    }
}
