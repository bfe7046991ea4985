/*
 * Carries the sysId of a meeting whose summary is wanted.
 */
package com.drarerex.ralsalio.network.parameters;

public class GetMeetingSummaryParameter {

    private String meetingSysId;

    /**
     * The only constructor, so an instance cannot be made without an id, though setMeetingSysId
     * can replace it later.
     */
    public GetMeetingSummaryParameter(String meetingSysId) {
        this.meetingSysId = meetingSysId;
    }

    public String getMeetingSysId() {
        return meetingSysId;
    }

    public void setMeetingSysId(String meetingSysId) {
        this.meetingSysId = meetingSysId;
    }

    @Override
    public String toString() {
        return "GetMeetingSummaryParameter{" +
                "meetingSysId='" + meetingSysId + '\'' +
                '}';
    }
}
