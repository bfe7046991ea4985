/*
 * Pairs two tokens returned together, a temp token and a decode token, as plain strings; accessors
 * only store and return them, and toString prints both in full.
 */
package com.drarerex.ralsalio.network.bean;

public class GetTempTokenResult {

    private String tempToken;
    private String decodeToken;

    public String getDecodeToken() {
        return decodeToken;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setDecodeToken(String decodeToken) {
        this.decodeToken = decodeToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    @Override
    public String toString() {
        return "GetTempTokenResult{" +
                "tempToken='" + tempToken + '\'' +
                ", decodeToken='" + decodeToken + '\'' +
                '}';
    }
}
