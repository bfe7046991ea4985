package com.lorrito.datalayer.potocol.instructFormat.response;

import java.io.Serializable;

/**
 * Reply to the Login instruct; sequence echoes the one sent with the request.
 */
public class LoginResponse implements Serializable {
    public String sequence;
    public LoginResult result;
}
