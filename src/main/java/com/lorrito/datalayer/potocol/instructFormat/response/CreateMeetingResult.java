package com.lorrito.datalayer.potocol.instructFormat.response;

/**
 * Result of the CreateMeeting instruct; the app reads no field of it.
 */
public class CreateMeetingResult {
}
