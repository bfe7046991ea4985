package com.drarerex.ralsalio.network.event;

/**
 * 当服务器返回tokenInvalid或者tokenTimeout错误时
 * 用户账号可能被顶下线
 */

public class TokenInvalidOrTimeoutEvent {
}
