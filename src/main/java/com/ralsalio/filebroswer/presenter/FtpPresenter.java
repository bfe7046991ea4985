/*
 * Loads the saved FTP entries from the local GreenDao database on an io thread and shows them on
 * the main thread, choosing between an empty state, a list or an error state. attachView must be
 * called before loadFtpList, and detach clears the view.
 */
package com.ralsalio.filebroswer.presenter;

import android.annotation.SuppressLint;

import com.ralsalio.filebroswer.CloudGlobal;
import com.ralsalio.filebroswer.presenter.contract.FtpContract;
import com.drarerex.ralsalio_phone.db.FtpInfo;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FtpPresenter implements FtpContract.Presenter
{
    private FtpContract.View view;

    @Override
    public void attachView(FtpContract.View view)
    {
        this.view = view;
    }

    @SuppressLint("CheckResult")
    @Override
    public void loadFtpList()
    {
        // The true value only triggers the chain; the query runs inside flatMap so it executes on
        // the io scheduler rather than on the calling thread.
        Observable.just(true)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Boolean, ObservableSource<List<FtpInfo>>>()
                {
                    @Override
                    public ObservableSource<List<FtpInfo>> apply(Boolean aBoolean) throws Exception
                    {
                        // loadAll reads every row of the FtpInfo table each time the list is
                        // loaded.
                        return Observable.just(GreenDaoManager.getInstance(CloudGlobal.appContext).getDaoSession().getFtpInfoDao().loadAll());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FtpInfo>>()
                {
                    @Override
                    public void accept(List<FtpInfo> ftpInfos) throws Exception
                    {
                        // An empty table shows the empty state; at least one row is shown as a list.
                        if(ftpInfos.size() == 0) {
                            view.showEmpty();
                        } else {
                            view.showFtpList(ftpInfos);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // A database error switches the view to its error state.
                        throwable.printStackTrace();
                        view.showError();
                    }
                });
    }

    @Override
    public void saveFtpInfo(FtpInfo ftpInfo)
    {

    }

    @Override
    public void detach()
    {
        // After this, a pending loadFtpList result has no view to reach.
        view = null;
    }
}
