package com.drarerex.ralsalio.network.event;

/**
 * 进入会议、退出会议、需要刷新UI
 */

public class MeetingInOutChangeEvent {
}
