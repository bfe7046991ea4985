package com.lorrito.datalayer.potocol.instructFormat.response;

/**
 * Result of the JoinMeeting instruct; the app reads no field of it.
 */
public class JoinMeetingResult {
}
