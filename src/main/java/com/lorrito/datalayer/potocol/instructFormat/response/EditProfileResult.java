package com.lorrito.datalayer.potocol.instructFormat.response;

/**
 * Result of the EditProfile instruct; the app reads no field of it.
 */
public class EditProfileResult {
}
