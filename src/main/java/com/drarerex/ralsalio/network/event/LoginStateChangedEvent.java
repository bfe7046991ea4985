package com.drarerex.ralsalio.network.event;

/**
 * 用于通知用户登录或退出登录事件
 */
public class LoginStateChangedEvent {
}
