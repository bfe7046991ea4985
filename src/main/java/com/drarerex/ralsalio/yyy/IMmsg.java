package com.drarerex.ralsalio.yyy;

/**
 * 表示一条即时消息
 */
public class IMmsg {
    /**
     * Plain holder; fields stay null or 0 until assigned.
     */
    public String userId = null; // 发送者ID
    public String message = null; // 消息
    public long time = 0; // 发送或接收时间
}
