package com.lorrito.datalayer.potocol.instructFormat.response;

import java.io.Serializable;

public class LoginResult implements Serializable {
    public String accessToken;
}
