/*
 * Pairs a view that shows a list of FtpInfo records, or an empty or error state, with a presenter
 * that attaches to one view, detaches without arguments, and loads or saves those records.
 */
package com.ralsalio.filebroswer.presenter.contract;

import com.drarerex.ralsalio_phone.db.FtpInfo;

import java.util.List;

public interface FtpContract {

    interface View {

        void showError();

        void showEmpty();

        void showFtpList(List<FtpInfo> ftpList);
    }

    interface Presenter {
        void attachView(View view);

        void detach();

        /**
         * 获取FtpList
         */
        void loadFtpList();

        /**
         * 保存ftpInfo
         */
        void saveFtpInfo(FtpInfo ftpInfo);
    }
}
