/*
 * Login account and password that loginRoom passes to doLogin.
 */
package com.drarerex.ralsalio.yyy;

public interface Constants {
    String HOST = "www.cloudroom.com";
    String ACCOUNT = "demo@cloudroom.com";
    String PASSWORD = MD5Util.md5("YOUR_PASSWORD");
}
