package com.lorrito.datalayer.potocol.instructFormat.response;

/**
 * Reply to the KeepAlive instruct.
 */
public class KeepAliveResponse {
    public String sequence;
}
