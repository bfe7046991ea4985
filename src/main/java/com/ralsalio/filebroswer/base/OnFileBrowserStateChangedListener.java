package com.ralsalio.filebroswer.base;

public interface OnFileBrowserStateChangedListener {
    /**
     * 文件浏览器状态改变回调接口
     * */
    void onLoadStarted();

    void onPathChanged(String newPath);

    void onRefreshed();

    /**
     * setLoading2 passes its isLoading argument here.
     */
    void onLoadingChanged(boolean loadFinished);

    void onLoadError();

}
