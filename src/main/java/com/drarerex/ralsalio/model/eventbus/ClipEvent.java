/*
 * Base event carrying a message kind from the nested enum, an optional clip id and an untyped data
 * payload. The kind is fixed at construction because it has no setter. Subclasses pass their own
 * kind to the super constructor and add typed fields; the data payload is left to setData.
 */
package com.drarerex.ralsalio.model.eventbus;

public class ClipEvent {

    public enum EventBusMsgType {
        CHANGE_ACTIVE_CLIP,                         // 切换活动页
        CHANGE_CLIP_BACKGROUND_TYPE,                // 切换背景模式
        RELOAD_CLIP,                                // 重置当前页
        UNDO_REDO_STATE,                            // 撤销/重做状态
        RELOAD_PAGE_LOADING_PROGRESS,               // 重新显示页面加载进度
        HIDE_PAGE_LOADING_PROGRESS,                 // 隐藏页面加载进度
        CLEAR_CLIP_GROUP,                           // 清空当前元素
        OPEN_LOCAL_FILE,                            // 打开本地文件
        CONVERT_FILE_DOWNLOAD_COMPLETED,            // 转换文件在线下载完毕
        RELOAD_THUMB,                               // 重新加载页面缩略图
        CLIP_OUT_OF_LIMIT,                          // 页面数超出限制提示
        CLIP_NOT_OUT_OF_LIMIT,                      // 页面数超出限制提示隐藏
        SESSION_CREATED,                            // 会话建立
        SESSION_CLOSED,                              // 会话关闭
        PAGE_CHANGED,                                // 页面切换完成
        CLIP_DATA_CHANGE,                             // 页面的模型数据变化
        INITIALIZE_SUCCEED,                // 初始化成功
        NEW_CLIP,
        DELETE_CLIP,
        NEW_GROUP,
        DELETE_GROUP,
        REFRESH_NAVIGATION_STROKE,
        REFRESH_NAVIGATION_ELEMENT,
        ADD_REMOVE_STROKE,
    }

    /**
     * Declared as Object, so a receiver must cast it according to msgType; it is null unless
     * setData is called.
     */
    private Object data;

    private EventBusMsgType msgType;

    /**
     * Null when the one-argument constructor is used, until setClipId runs.
     */
    private String clipId;

    public ClipEvent(EventBusMsgType msgType) {
        this.msgType = msgType;
    }

    public String getClipId() {
        return clipId;
    }

    public Object getData() {
        return data;
    }

    public EventBusMsgType getMsgType() {
        return msgType;
    }

    public void setClipId(String clipId) {
        this.clipId = clipId;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Sets the kind and the clip id together, sparing a separate setClipId call.
     */
    public ClipEvent(EventBusMsgType msgType, String clipId) {
        this.msgType = msgType;
        this.clipId = clipId;
    }
}
