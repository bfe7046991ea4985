/*
 * Carries a single password value for a password check.
 */
package com.drarerex.ralsalio.network.parameters;

public class CheckPwdParameter {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
