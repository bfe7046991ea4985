/*
 * Root of the browser hierarchy: each browser exposes its own ViewGroup subtype, opens a path, and
 * reports state changes to one listener.
 */
package com.ralsalio.filebroswer.base;

import android.view.ViewGroup;

public abstract class BaseBrowser<V extends ViewGroup> {

    public abstract V getView();


    /*
     * 根据路径打开文件夹或则文件
     * String path：文件夹路径或者文件路径
     * */
    public abstract void openPath(String path);

    /*
     * 设置文件浏览器状态改变监听器
     * OnFileBrowserStateChangedListener listener： 状态改变监听器
     * */
    public abstract void setStateListener(OnFileBrowserStateChangedListener listener);
}
