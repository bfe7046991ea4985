/*
 * Holds the old and new password for a password-change request; toString prints both.
 */
package com.drarerex.ralsalio.network.parameters;

public class ChangePwdParameter {

    /**
     * The new password, which its accessors and toString call password rather than newPassword.
     */
    private String newPassword;
    private String oldPassword;

    public String getOldPassword() {
        return oldPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword= oldPassword;
    }

    public String getPassword() {
        return newPassword;
    }

    public void setPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public String toString() {
        return "ChangePwdParameter{" +
                "password='" + newPassword + '\'' +
                ", oldPassword='" + oldPassword + '\'' +
                '}';
    }
}
