package com.ralsalio.filebroswer.bean.event;

/**
 * 描述：退出文件浏览器的事件
 */
public class DismissFileBrowserEvent {
    //intentionally empty
}
