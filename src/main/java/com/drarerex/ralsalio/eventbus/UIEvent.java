/*
 * General UI message made of a type from the enum below and an optional untyped payload. Receivers
 * branch on getType and cast getData to whatever that type's sender supplied. The one-argument
 * constructor leaves the payload null. With no setters, the type and the data are fixed once the
 * message is built.
 */
package com.drarerex.ralsalio.eventbus;

public class UIEvent {

    /**
     * Message kinds, compared by identity. Their ordinals follow declaration order, so inserting
     * or moving a constant shifts ordinal() and the values() positions of every constant after it.
     */
    public enum EventBusMsgType {
        /**
         * 刷新摄像头状态图标
         */
        REFRESH_CAMERA_STATE,
        /**
         * 切换浮层缩略图列表的状态
         */
        SWITCH_THUMB_LIST_STATE,
        /**
         * 切换浮层缩略图的详细页面
         */
        SHOW_THUMB_LIST_DETAIL,
        /**
         * 隐藏所有弹出菜单
         */
        HIDE_ALL_POP_UP_MENU,

        SHOW_MORE_FRAGMENT,

        SHOW_SAVE_FILE_FRAGMENT,

        SHOW_HOLY_QRCODE_FRAGMENT,
        /**
         * 更改线的宽度
         */
        CHANGE_STROKE_WIDTH,
        /**
         * 更改线的颜色
         */
        CHANGE_STROKE_COLOR,
        /**
         * 更改笔的模式
         */
        CHANGE_STROKE_MODE,
        /**
         * 切换显示模式
         */
        SWITCH_DISPLAY_MODE,

        /**
         * 音频服务启动完成
         */
        AUDIO_SERVICE_STARTED,

        /**
         * 会议数据成功更新
         */
        MEETING_DATA_UPDATED,
        /**
         * 账号已被其他设备登录
		 */
        ACCOUNT_HAS_BEEN_LOGGED_IN_OTHER_DEVICES,
        /**
         * 会议服务器断开连接
		 */
        DISCONNECT_MEETING_CENTER,
        /**
         * 加入会议成功
		 */
        JOIN_MEETING_SUCCESS,




        /**
         * 增加元素
         */
        ADD_ELEMENT,

        /**
         * 删除元素
         */
        DELETE_ELEMENT,

        /**
         * 复制元素
         */
        COPY_ELEMENT,

        /**
         * 根据选中的行列显示表格元素
         */
        UPDATE_TABLE_ELEMENT_ROW_COL,

        ROTATE_ELEMENT_LEFT,
        ROTATE_ELEMENT_RIGHT,
        ROTATE_ELEMENT_SELECTED,

        SHOW_LOADING,
        HIDE_LOADING,
        /**
         * 强制退出会议
         */
        FORCE_EXIT_MEETING,
        /**
         * 权限发生改变
         */
        AUTHORITY_CHANGE,
        /**
         * 通知扫码
         */
        SCAN_QR,
        /**
         * 角色更改
         */
        ROLE_CHANGED,
        /**
         * 通知已退出
         */
        EXITED_MEETING,
        /**
         * 将要退出
         */
        TO_EXIT_MEETING,
        /**
         * 关闭会议
         */
        CLOSE_MEETING,

        REFRESH_VIDEO_LIST,
        /**
         * 隐藏成员列表
         */
        HIDE_VIDEO_MEMBER_LIST,
        /**
         * 切换麦克风
         */
        CHANGE_VIDEO_MIC_STATE,
        /**
         * 切换摄像头
         */
        CHANGE_VIDEO_CAMERA_STATE,
        /**
         * 切换会议成员音量
         */
        CHANGE_MEMBER_VIDEO_VOICE_STATE,
        /**
         * 切换自己的扬声器状态
         */
        CHANGE_SELF_VIDEO_VOICE_STATE,
        /**
         * 显示会议室视频页面
         */
        SHOW_VIDEO_FRAGMENT,
        RETURN_BOARD,
        END_BOARD,
        /**
         * 显示会议界面可控区域
         */
        SHOW_MEETING_CONTROL_BAR,
        /**
         * 切换会议界面底部出现图标
         */
        CHANGE_BOTTOM_INSTRUCTION_ICON,
        /**
         * 更改会议界面底部显示的人数
         */
        CHANGE_BOTTOM_NUMBER,
        /**
         * 开启大视频模式
         */
        START_BIG_VIDEO,
        /**
         * 关闭大视频模式
         */
        HIDE_BIG_VIDEO,
        /**
         * 视频登录视频房间成功
         */
        LOGIN_UIN_ROOM_SUCCEED,
        /**
         * 大视频模式退出到四宫格页面
         */
        BIG_VIDEO_TO_FOUR_SQUARES,
        /**
         * 结束会议后刷新白板列表
         */
        END_MEETING_REFRESH_LEFT_FRAGMENT,

        /**
         * 根据 web link 从浏览器呼醒此app 并加入会议的事件
         */
        JOIN_MEETING_FROM_WEB,

        /**
         * 刷新左侧白板列表
         */
        REFRESH_NAVIGATION,

        LOGIN_ROOM_FAILED,

        PUBLISH_STREAM_SUCCEED,
        PUBLISH_STREAM_SUCCEED2,
        /**
         * 登录成功
         */
        LOGIN_SUCCESS,

        /**
         * 权限变更
         */
        PERMISSION_CHANGE,
        /**
         *用户名相关
         */
        CHANGE_USERNAME,

        PHONE_OR_EMAIL_IS_REGISTERED,
        /**
         * 展示或者隐藏视频视图
         */
        SHOW_OR_HIDE_VIDEO_VIEW,
        /**
         * 展示或者隐藏屏幕分享
         */
        SHOW_OR_HIDE_SCREEN_SHARING,
        /**
         * 刷新屏幕分享列表
         */
        MEETING_DATA_UPDATED_REFRESH_SHARING,
        /**
         * 退出屏幕分享
         */
        MEETING_DATA_UPDATED_SHARING_BACK,
        /**
         * 隐藏屏幕分享的悬浮窗
         */
        HIDE_SCREEN_SHARING_FLOAT_VIEW,
        /**
         * 改变屏幕分享菜单状态
         */
        CHANGE_SCREEN_SHARE_MENU_VIEW_STATUE,

        /**
         * 结束屏幕分享
         */
        END_SCREEN_SHARE,
        /**
         * 网络情况
         */
        NetStatus
    }

    /**
     * Set at construction and never changed. If a caller passes null, a switch on getType throws
     * NullPointerException.
     */
    private EventBusMsgType type;
    /**
     * The payload's runtime class depends on the type, so a receiver that casts to the wrong class
     * gets ClassCastException.
     */
    private Object data;

    /**
     * Builds a message that needs only its type; data stays null.
     */
    public UIEvent(EventBusMsgType type) {
        this.type = type;
    }

    public EventBusMsgType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    /**
     * Stores the payload reference as given, not a copy, so later changes to that object are seen
     * by anyone holding this event.
     */
    public UIEvent(EventBusMsgType type, Object data) {
        this.type = type;
        this.data = data;
    }

}
