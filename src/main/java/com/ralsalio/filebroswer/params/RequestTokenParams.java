/*
 * Bean holding one authorization code, matching the code field that VPanelAPi.getAccessToken
 * posts.
 */
package com.ralsalio.filebroswer.params;

public class RequestTokenParams {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // When code is unset, this prints code='null' with the null inside quotes.
        return "RequestTokenParams{" +
                "code='" + code + '\'' +
                '}';
    }
}
