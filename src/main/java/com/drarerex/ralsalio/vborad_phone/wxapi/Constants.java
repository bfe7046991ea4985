/*
 * Declares the WeChat application id as a shared interface constant.
 */
package com.drarerex.ralsalio.vborad_phone.wxapi;

public interface Constants {
    String WX_APP_ID = "YOUR_WX_APP_ID";
}
