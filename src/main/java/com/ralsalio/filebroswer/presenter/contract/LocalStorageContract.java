/*
 * Pairs a local file browser view with its presenter. The presenter is bound through attachView
 * and detachView, loads a directory or runs a cancellable keyword search, and hands results to the
 * view as LocalFileData lists, an empty state, or an error code with a message.
 */
package com.ralsalio.filebroswer.presenter.contract;

import com.ralsalio.filebroswer.bean.LocalFileData;

import java.util.List;

/**
 * 本地文件浏览
 */
public interface LocalStorageContract {
    interface View {

        void showFileList(List<LocalFileData> localFileDataList);

        void showError(String code, String msg);

        void showEmpty(boolean isSearch);

        /**
         * 获取当前显示的目录
         */
        String getCurrentPath();
    }

    interface Presenter {
        /**
         * 取消正在进行的搜索
         */
        void cancelSearch();

        /**
         * 绑定view
         */
        void attachView(View view);

        /**
         * 解绑view
         */
        void detachView(View view);

        /**
         * 打开文件
         */
        void openFile(String filePath);

        /**
         * 加载目录中的文件
         */
        void loadFiles(String path);

        /**
         * 在本地文件中搜索
         */
        void searchFiles(String keywords);
    }

}
