package com.drarerex.ralsalio.meetingV2;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

/**
 * Contract between the join screen and its presenter.
 */
public interface MeetingRoomContract {
    /**
     * Callbacks the presenter uses to drive the host screen.
     */
    interface View {
        /**
         * 退出
         */
        void exitPage();

        /**
         * Lets the presenter reach the host's fragment manager.
         */
        FragmentManager provideFragmentManager();

        /**
         * The join screen returns itself, so this is an Activity context.
         */
        Context getHostContext();

        /**
         * 关闭页面
         */
        void dismissPage();

        /**
         * 错误提示
         *
         * @param messageCode 错误代码
         * @param throwable   原始错误
         */
        void onMeetingIdError(String messageCode, Throwable throwable);
    }

    /**
     * @param <CP> 创建会议的参数
     * @param <JP> 加入会议的参数
     * @param <VIPP> 加入VIP会议的参数
     */
    interface Presenter<CP, JP, VIPP> {
        /**
         * 绑定view
         *
         * @param view 要绑定的view
         */
        void attach(View view);

        /**
         * 创建会议
         */
        void createMeeting(CP createMeetingParameter);

        /**
         * 加入会议
         *
         * @param joinMeetingParameter 加入会议的参数
         */
        void joinMeeting(JP joinMeetingParameter);


        /**
         * 加入vip会议
         * @param joinVIPMeetingParameter 加入VIP会议的参数
         */
        void joinVipMeeting(VIPP joinVIPMeetingParameter);

        /**
         * 解绑view
         */
        void detach();
    }
}
