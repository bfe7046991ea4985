/*
 * Carries one email address for an existence check; toString prints it.
 */
package com.drarerex.ralsalio.network.parameters;

public class EmailIsExistParameter {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "EmailIsExistParameter{" +
                "email='" + email + '\'' +
                '}';
    }
}
