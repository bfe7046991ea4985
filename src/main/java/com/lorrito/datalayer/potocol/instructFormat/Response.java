package com.lorrito.datalayer.potocol.instructFormat;

/**
 * Reply of the meeting center to one instruct; result is the JSON text of the method's result.
 */
public class Response {
    public String method;
    public String result;
}
