/*
 * Mutable holder for a server's host, port and credentials. BaseClientPipe connects to the host
 * and port, and InstructClientPipe.login overwrites the user name and password before encoding
 * them.
 */
package com.lorrito.datalayer.net;

public class NetAddressInfo {
    private String host;
    private int port;
    private String userName;
    private String password;

    public String getUserName() {
        return userName;
    }

    public String getHost() {
        return host;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
