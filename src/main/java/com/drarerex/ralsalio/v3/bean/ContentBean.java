/*
 * Groups a meeting id, a host string and a list of ContactsBean entries; the list reference is
 * stored and returned as is, with no copying or checks.
 */
package com.drarerex.ralsalio.v3.bean;

import java.util.List;

public class ContentBean {

    private String meetingId;
    private String host;
    /**
     * May be null until set; callers that iterate it should check.
     */
    private List<ContactsBean> contacts;

    public List<ContactsBean> getContacts() {
        return contacts;
    }

    public String getHost() {
        return host;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setContacts(List<ContactsBean> contacts) {
        this.contacts = contacts;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }
}
