/*
 * Loads the contact list for the logged-in session and converts each entry into an
 * AddressNamePinYinBean for the callback. loadContacts sends one Retrofit request on an io thread
 * and observes it on the main thread, copying five fields per contact. The loading flag makes
 * calls that arrive while a request is in flight return at once. cancel disposes the request and
 * clears the flag, so a later loadContacts starts fresh. The callback given to the constructor or
 * to setCallback is read when the response arrives.
 */
package com.drarerex.ralsalio.v3.fragment.presenter;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.MeetingContactBean;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MeetingContactPresenter {
    private OnMeetingContactCallback callback;
    /**
     * Handle of the latest contacts request; loadContacts replaces it and cancel disposes it.
     */
    private Disposable subscription;
    /**
     * True from the start of a request until either consumer runs or cancel disposes it. Both
     * consumers reset it first, and so does cancel, so every exit path allows the next load.
     */
    boolean loading = false;

    /**
     * Called on the main thread with the converted contacts, or with null when the body, the
     * status, the result or the contact list is missing or failed.
     */
    public interface OnMeetingContactCallback {
        void onContactsLoaded(List<AddressNamePinYinBean> contacts);
    }

    public MeetingContactPresenter(OnMeetingContactCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns without sending anything when no callback is set or a load is already running.
     */
    public void loadContacts() {
        if (callback == null) {
            return;
        }

        if (loading) {
            return;
        }

        // Set before subscribing, so a second call during the request is stopped by the check
        // above.
        loading = true;

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        // The access token and the two literal arguments are sent unchanged; the response is
        // handled on the main thread.
        subscription = Network.getRetrofit()
                .create(VpanelHttpApiV3.class)
                .getContacts(VPanelLoginSession.getAccessToken(), "1",2000l)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<BaseRequstResultBeanV3<MeetingContactBean>>() {
                            @Override
                            public void accept(BaseRequstResultBeanV3<MeetingContactBean> meetingContactBeanBaseRequstResultBeanV3) throws Exception {
                                loading = false;

                                if (meetingContactBeanBaseRequstResultBeanV3 == null) {
                                    callback.onContactsLoaded(null);
                                    return;
                                }
                                // A server error that handleVpanelError consumes only dismisses
                                // the loading indicator, and the callback is not told; loading has
                                // already been cleared above.
                                if (!meetingContactBeanBaseRequstResultBeanV3.isStatus() &&
                                        VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.context,
                                                meetingContactBeanBaseRequstResultBeanV3.getErrorCode(),
                                                meetingContactBeanBaseRequstResultBeanV3.getError())) {
                                    LoadingUtil.dismissLoading();
                                    return;
                                }
                                String result = "pj--getContacts(): meetingContactBean = " + meetingContactBeanBaseRequstResultBeanV3.toString();

                                if (!meetingContactBeanBaseRequstResultBeanV3.isStatus()) {
                                    callback.onContactsLoaded(null);
                                    return;
                                }

                                MeetingContactBean meetingContactBean = meetingContactBeanBaseRequstResultBeanV3.getResult();
                                if (meetingContactBean == null) {
                                    callback.onContactsLoaded(null);
                                    return;
                                }
                                List<MeetingContactBean.ObjListBean> objList = meetingContactBean.getObjList();
                                // A response without contacts is reported as null rather than as
                                // an empty list.
                                if (objList == null || objList.isEmpty()) {
                                    callback.onContactsLoaded(null);
                                    return;
                                }

                                List<AddressNamePinYinBean> addressNamePinYin = new ArrayList<>();
                                // Null entries are skipped, so three entries with one null yield
                                // two beans. If every entry is null, the callback receives an
                                // empty but non-null list.
                                for (MeetingContactBean.ObjListBean objectBean : objList) {
                                    // 循环处理每一个联系人
                                    if (objectBean == null)  {
                                        continue;
                                    }
                                    // Only the memo name, display name, email, phone number and
                                    // user name are copied; nothing else is set on the new bean
                                    // here.
                                    AddressNamePinYinBean addressNamePinYinBean = new AddressNamePinYinBean();
                                    addressNamePinYinBean.setMemoName(objectBean.getMemoName());
                                    addressNamePinYinBean.setDisplayName(objectBean.getDisplayName());
                                    addressNamePinYinBean.setEmail(objectBean.getEmail());
                                    addressNamePinYinBean.setPhoneNumber(objectBean.getPhoneNumber());
                                    addressNamePinYinBean.setUserName(objectBean.getUserName());

                                    addressNamePinYin.add(addressNamePinYinBean);
                                }
                                // The converted list keeps the order of the server's list.
                                callback.onContactsLoaded(addressNamePinYin);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                loading = false;

                                throwable.printStackTrace();
                                LoadingUtil.dismissLoading();
                                LoadingUtil.dismissLoading();

                                VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.context);
                                // Unlike a consumed server error, a transport failure still
                                // reaches the callback with null, so the caller learns the load
                                // has ended.
                                callback.onContactsLoaded(null);
                            }
                        }

                );
    }

    /**
     * Leaves the subscription alone when nothing is pending. Clearing loading lets the next
     * loadContacts send a new request even if the last one never finished.
     */
    public void cancel() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        loading = false;
    }

    // 设置回调的方法
    public void setCallback(OnMeetingContactCallback callback) {
        // The replacement also receives any response still pending, because the consumers read
        // this field at delivery time.
        this.callback = callback;
    }
}
