/*
 * Holds an email address and an int type for requesting an email verification code.
 */
package com.drarerex.ralsalio.network.parameters;

public class EmailGetVerifyCodeParameter {

    private String email;
    /**
     * No values for type are defined here, and an unset type is 0.
     */
    private int type;

    public String getEmail() {
        return email;
    }

    public int getType() {
        return type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "EmailGetVerifyCodeParameter{" +
                "email='" + email + '\'' +
                ", type=" + type +
                '}';
    }
}
