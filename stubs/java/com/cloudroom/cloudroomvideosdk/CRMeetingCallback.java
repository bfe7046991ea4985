// Stand-in for the Cloudroom video SDK meeting callback base class, which no registry serves.
package com.cloudroom.cloudroomvideosdk;

public abstract class CRMeetingCallback implements CloudroomVideoMeeting.CloudroomVideoCallback {
}
