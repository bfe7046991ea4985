/*
 * Holds the values for one SIP login: the host account, the user's own account, server address,
 * port and password, all as strings. The only constructor takes all five, so each instance starts
 * with every field given, though any may be null, and the setters can replace them afterwards.
 */
package com.drarerex.ralsalio.network.bean;

public class GetSIPAccount {

    private String hostSIPAccount;
    private String sipAccount;
    private String sipIpAddress;
    /**
     * A string, not an int, so no range check or parsing happens here; callers needing a number
     * must parse it.
     */
    private String sipPort;
    private String sipPassword;

    public GetSIPAccount(String hostSIPAccount, String sipAccount, String sipIpAddress, String sipPort, String sipPassword) {
        this.hostSIPAccount = hostSIPAccount;
        this.sipAccount = sipAccount;
        this.sipIpAddress = sipIpAddress;
        this.sipPort = sipPort;
        this.sipPassword = sipPassword;
    }

    public String getHostSIPAccount() {
        return hostSIPAccount;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public String getSipIpAddress() {
        return sipIpAddress;
    }

    public String getSipPassword() {
        return sipPassword;
    }

    public String getSipPort() {
        return sipPort;
    }

    public void setHostSIPAccount(String hostSIPAccount) {
        this.hostSIPAccount = hostSIPAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public void setSipIpAddress(String sipIpAddress) {
        this.sipIpAddress = sipIpAddress;
    }

    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    public void setSipPort(String sipPort) {
        this.sipPort = sipPort;
    }

    @Override
    public String toString() {
        // The printed label is GetSIPAccountResult, not the class name, so searching logs must use
        // that text.
        return "GetSIPAccountResult{" +
                "hostSIPAccount='" + hostSIPAccount + '\'' +
                ", sipAccount='" + sipAccount + '\'' +
                ", sipIpAddress='" + sipIpAddress + '\'' +
                ", sipPort='" + sipPort + '\'' +
                ", sipPassword='" + sipPassword + '\'' +
                '}';
    }
}
