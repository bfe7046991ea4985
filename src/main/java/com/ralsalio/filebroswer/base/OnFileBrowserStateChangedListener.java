package com.ralsalio.filebroswer.base;

public interface OnFileBrowserStateChangedListener {
    /**
     * 文件浏览器状态改变回调接口
     * */
    void onLoadFinished();

    void onPathChanged(String newPath);

    void onRefreshed();

    /**
     * notifyEmpty passes its isSearch argument here.
     */
    void onEmpty(boolean isSearch);

    void onLoadError();

}
