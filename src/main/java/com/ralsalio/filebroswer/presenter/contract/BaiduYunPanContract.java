/*
 * Pairs a view and a presenter interface for browsing a cloud drive whose items are
 * BaiduFileData.ListBean. The presenter is bound with attachView and released with detachView. It
 * reports back through the view's callbacks: file lists, empty and error states, loading and
 * refresh completion, file info and toasts.
 */
package com.ralsalio.filebroswer.presenter.contract;

import com.ralsalio.filebroswer.base.BaseYunPanContract;
import com.ralsalio.filebroswer.bean.BaiduFileData;
import com.ralsalio.filebroswer.params.BaiduYunPanRequestParams;

import java.util.List;

public interface BaiduYunPanContract {

    interface View extends BaseYunPanContract.View<BaiduFileData.ListBean> {
        void showFileList(List<BaiduFileData.ListBean> fileList);

        void showEmpty(boolean isSearch);

        void showError(Throwable throwable);

        void openFile(String filePath);

        void hideLoading();

        void finishRefresh();

        void showFileInfo(String title, String msg);

        /**
         * Takes a string resource id rather than ready text.
         */
        void showToast(int resId);
    }

    /**
     * Requests take BaiduYunPanRequestParams. searchFiles and uploadFile are given the access token
     * by the caller on each call.
     */
    interface Presenter extends BaseYunPanContract.Presenter<BaiduYunPanRequestParams, BaiduFileData.ListBean> {
        void refresh();

        void searchFiles(String token, String dir, String keyword);

        void attachView(View view);

        void detachView(View view);

        void uploadFile(String localFilePath, String cloudFilePath, String token);

        void downloadFile(BaiduYunPanRequestParams params);
    }
}
