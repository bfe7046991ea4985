/*
 * Carries a login result code and the server's login reply to callbacks.
 */
package com.lorrito.datalayer.net;

import com.lorrito.datalayer.potocol.instructFormat.response.LoginResponse;

public class LoginContext {
    public int resultCode;
    public LoginResponse response;
}
