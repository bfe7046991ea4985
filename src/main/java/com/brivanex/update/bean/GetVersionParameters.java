package com.brivanex.update.bean;

/**
 * 检查更新的请求参数
 */
public class GetVersionParameters {
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
