package com.lorrito.datalayer.potocol.instructFormat.response;

/**
 * Result of the ChangePassword instruct; the app reads no field of it.
 */
public class ChangePasswordResult {
}
