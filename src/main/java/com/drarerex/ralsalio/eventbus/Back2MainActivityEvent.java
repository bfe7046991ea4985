package com.drarerex.ralsalio.eventbus;

/**
 * 跳回首页事件
 */
public class Back2MainActivityEvent {
}
