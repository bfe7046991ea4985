/*
 * Searches the server for users by keyword and adds one of them to the current user's contacts,
 * reporting both outcomes through an OnMeetingSearchContactCallback. Both requests send the
 * session's access token, run on the io scheduler and deliver on the main thread; neither is made
 * when no callback is set. A successful add is mirrored into the local greenDAO contact table and
 * announced as a RefreshDataEvent on the default EventBus. Search results are converted into
 * AddressNamePinYinBean items for the caller, and cancelRequests disposes whichever request is
 * still active.
 */
package com.drarerex.ralsalio.v3.presenter;

import android.content.Context;

import com.anye.greendao.gen.VpanelContactDao;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.UploadContactResult;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.VpanelContact;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchContactPresenter {
    /**
     * Subscription of the latest searchContact call.
     */
    private Disposable uploadDisposable;
    /**
     * Subscription of the latest addContact call.
     */
    private Disposable userDisposable;
    /**
     * Read by the consumers when a response arrives, so whichever callback is set at that moment
     * is the one notified.
     */
    private OnMeetingSearchContactCallback callback;

    public SearchContactPresenter(OnMeetingSearchContactCallback onMeetingSearchContactCallback) {
        this.callback = onMeetingSearchContactCallback;
    }

    /**
     * Asks the server to add user by user name. On success it updates or creates the local row for
     * that user name and tells the callback and EventBus. Every other outcome reports
     * onAddContactFailed, except a server error the util handles, which ends without a callback.
     */
    public void addContact(final Context context, final AddressNamePinYinBean user) {
        if (callback == null) {
            return;
        }
        VpanelHttpApiV3 vPanelApi = Network.getRetrofit().create(VpanelHttpApiV3.class);
        String accessToken = VPanelLoginSession.getAccessToken();
        userDisposable = vPanelApi.addContact(
                accessToken,
                user.getUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRequstResultBeanV3>() {
                    @Override
                    public void accept(final BaseRequstResultBeanV3 baseRequstResultBeanV3) throws Exception {
                        // Dismissed before any branch, so every response, even a null one, clears
                        // loading.
                        LoadingUtil.dismissLoading();
                        if (baseRequstResultBeanV3 == null) {
                            SearchContactPresenter.this.callback.onAddContactFailed();
                            return;
                        }
                        if (!baseRequstResultBeanV3.isStatus()) {
                            if (VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context, baseRequstResultBeanV3.getErrorCode(), baseRequstResultBeanV3.getError())) {
                                LoadingUtil.dismissLoading();
                                return;
                            }
                        }
                        String resultMessage = "pj--getUsers(): baseRequstResultBeanV3 = " + baseRequstResultBeanV3.toString();
                        if (!baseRequstResultBeanV3.isStatus()) {
                            SearchContactPresenter.this.callback.onAddContactFailed();
                            return;
                        }
                        VpanelContact v1Contact = null;
                        // Looks up the row that matches both the user name and the logged-in
                        // user's id. If none matches, or the lookup throws and is only logged, a
                        // new row is built below.
                        try {
                            v1Contact = GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao()
                                    .queryBuilder().where(
                                            VpanelContactDao.Properties.UserName.eq(user.getUserName()),
                                            VpanelContactDao.Properties.UserId.eq(VPanelLoginSession.getUserId())
                                    ).build().unique();
                        } catch (Exception e) {
                            LogUtil.debug("pj--更新联系人数据库异常:e=" + e.getMessage());
                        }
                        // A new row takes its display name and user name from user and its owner
                        // from the session. An existing row keeps its stored values and only has
                        // deleted and state reset below.
                        if (v1Contact == null) {
                            v1Contact = new VpanelContact();
                            v1Contact.setDisplayName(user.getDisplayName());
                            v1Contact.setUserName(user.getUserName());
                            v1Contact.setOwnerId(VPanelLoginSession.getUserId());
                        }
                        // The same state value 1 goes into the stored row and into the passed
                        // bean, so the caller's item matches the database by the time the callback
                        // runs.
                        v1Contact.setDeleted(false);
                        v1Contact.setState(1);
                        GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().insertOrReplace(v1Contact);
                        user.setState(1);
                        SearchContactPresenter.this.callback.onAddContactSuccess();
                        // Posted only on this success path, after the callback, with type
                        // ADD_CONTACT so RefreshDataEvent subscribers learn a contact was added.
                        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
                        refreshDataEvent.setFragmentType(RefreshDataEvent.FragmentType.ADD_CONTACT);
                        EventBus.getDefault().post(refreshDataEvent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // handleHttpError's result is ignored here, so the callback always hears
                        // onAddContactFailed after a throwable.
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                        SearchContactPresenter.this.callback.onAddContactFailed();
                    }
                });
    }

    /**
     * Sends contact as the search keyword. The callback gets null when the response is null, when
     * it failed without the util handling it, or when it holds no users. A server error the util
     * handles returns without any callback.
     */
    public void searchContact(String contact) {
        if (callback != null) {
            VpanelHttpApiV3 vPanelApi = Network.getRetrofit().create(VpanelHttpApiV3.class);
            String accessToken = VPanelLoginSession.getAccessToken();
            uploadDisposable = vPanelApi.getUsers(
                    accessToken,
                    contact)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<UploadContactResult>() {
                        @Override
                        public void accept(final UploadContactResult uploadContactResult) throws Exception {
                            LoadingUtil.dismissLoading();
                            if (uploadContactResult == null) {
                                SearchContactPresenter.this.callback.onSearchContactResult(null);
                                return;
                            }
                            String resultMessage = "pj--getUsers(): uploadContactResult = " + uploadContactResult.toString();
                            if (!uploadContactResult.isStatus()) {
                                if (VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context, uploadContactResult.getErrorCode(), uploadContactResult.getError())) {
                                    LoadingUtil.dismissLoading();
                                    return;
                                }
                            }
                            if (!uploadContactResult.isStatus()) {
                                SearchContactPresenter.this.callback.onSearchContactResult(null);
                                return;
                            }
                            // Null entries are skipped. If every entry is null, the callback gets
                            // an empty list rather than null; for example, a result of two null
                            // entries yields a list of size 0.
                            List<UploadContactResult.ResultBean> users = uploadContactResult.getResult();
                            if (users != null && !users.isEmpty()) {
                                List<AddressNamePinYinBean> list = new ArrayList<>();
                                for (UploadContactResult.ResultBean user : users) {
                                    if (user == null) {
                                        continue;
                                    }
                                    AddressNamePinYinBean bean = new AddressNamePinYinBean();
                                    bean.setMemoName(user.getMemoName());
                                    bean.setDisplayName(user.getDisplayName());
                                    bean.setEmail(user.getEmail());
                                    bean.setPhoneNumber(user.getPhoneNumber());
                                    bean.setUserName(user.getUserName());
                                    bean.setState(user.getState());
                                    list.add(bean);
                                }
                                SearchContactPresenter.this.callback.onSearchContactResult(list);
                                return;
                            }
                            SearchContactPresenter.this.callback.onSearchContactResult(null);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any throwable ends with a null result for the callback, whatever
                            // handleHttpError returns.
                            throwable.printStackTrace();
                            LoadingUtil.dismissLoading();
                            VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                            SearchContactPresenter.this.callback.onSearchContactResult(null);
                        }
                    });
        }
    }

    /**
     * Disposes only the requests that are still active, so calling it again or before any request
     * does nothing.
     */
    public void cancelRequests() {
        if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
            uploadDisposable.dispose();
        }
        if (userDisposable != null && !userDisposable.isDisposed()) {
            userDisposable.dispose();
        }
    }

    /**
     * Also applies to requests already in flight, because their consumers read this field when the
     * response arrives.
     */
    public void setCallback(OnMeetingSearchContactCallback onMeetingSearchContactCallback) {
        this.callback = onMeetingSearchContactCallback;
    }

    /**
     * onSearchContactResult receives null for no matches or a failure, and otherwise a list that
     * may be empty.
     */
    public interface OnMeetingSearchContactCallback {
        void onAddContactSuccess();

        void onAddContactFailed();

        void onSearchContactResult(List<AddressNamePinYinBean> list);
    }
}
