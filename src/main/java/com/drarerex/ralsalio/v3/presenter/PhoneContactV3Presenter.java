/*
 * Reads the phone's contacts, shows one list at once and uploads another in batches of up to 91 so
 * the server can report which numbers belong to registered users. Reading runs on an IO thread in
 * loadContacts; each batch is a separate Retrofit request whose results are merged back into the
 * contact beans and upserted into the local VpanelContact table for the logged-in user. The view
 * gets showContacts once per load and onContactsUploaded once for each batch that emits a result,
 * so it must be attached with setView beforehand.
 */
package com.drarerex.ralsalio.v3.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.anye.greendao.gen.VpanelContactDao;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.UploadContactResult;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.utils.ContactUtils;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.VpanelContact;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactV3Presenter {

    private PhoneContactV3View view;
    /**
     * Subscription of the latest loadContacts call; the upload subscriptions are not kept.
     */
    private Disposable disposable;

    /**
     * Uploads one batch: joins the numbers with commas, sends them, and on a successful status
     * merges each returned user record into the matching bean and the database. Numbers of zero or
     * less are skipped but their comma stays, so beans 123, 0 and 456 produce "123,,456".
     */
    @SuppressLint("CheckResult")
    private void uploadContacts(final Context context,
                                final List<AddressNamePinYinBean> addressNamePinYinBeans){
        Observable<Boolean> observable1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addressNamePinYinBeans.size(); i++){
            long phoneNumber = addressNamePinYinBeans.get(i).getPhoneNumber();
            if (phoneNumber > 0) {
                sb.append(phoneNumber);
            }
            if (i != addressNamePinYinBeans.size() - 1) {
                sb.append(",");
            }
        }
        final VpanelHttpApiV3 vPanelApi = Network.getRetrofit().create(VpanelHttpApiV3.class);
        observable1 = vPanelApi.uploadContacts(sb.toString()).subscribeOn(Schedulers.io())
                .flatMap(new Function<UploadContactResult, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(UploadContactResult uploadContactResult) throws Exception {
                        String resultMessage = "apply: uploadContactResult = "+uploadContactResult.toString();
                        /*是否处理错误*/
                        boolean error = true;
                        // A false status goes to VpanelHttpV3ErrorUtil: if it handles the error,
                        // loading is dismissed and the batch completes empty, so
                        // onContactsUploaded is not called; if not, the merge is skipped but the
                        // batch still emits true.
                        if (!uploadContactResult.isStatus()){
                            /*处理错误*/
                            error = VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext, uploadContactResult.getErrorCode(), uploadContactResult.getError());
                            if (error){
                                LoadingUtil.dismissLoading();
                                return Observable.empty();
                            }
                        }
                        if (!error){
                            String errorMessage = "apply: error = " + uploadContactResult.getErrorCode() + " , errMsg = "+uploadContactResult.getError();
                        }else{
                            List<UploadContactResult.ResultBean> uploadContactResult1 = uploadContactResult.getResult();

                            // A null result list skips merging yet still emits true.
                            if (uploadContactResult1 != null) {
                                for (AddressNamePinYinBean n : addressNamePinYinBeans) {
                                    boolean matched = false;
                                    // For each bean the first result with the same phone number
                                    // wins; the inner loop breaks after it.
                                    for (UploadContactResult.ResultBean bean : uploadContactResult1) {
                                        if (n.getPhoneNumber() == bean.getPhoneNumber()) {
                                            matched = true;
                                            n.setState(bean.getState());
                                            /*有了该电话号码的vpanel用户信息*/
                                            String memoName = bean.getMemoName();
                                            n.setUserName(bean.getUserName());
                                            n.setDisplayName(bean.getDisplayName());
                                            // An empty memo name from the server keeps the bean's
                                            // current memo name.
                                            if (!TextUtils.isEmpty(memoName)){
                                                n.setMemoName(memoName);
                                            }
                                            VpanelContact contact = null;
                                            try {
                                                // Looks up the saved row for this contact id and the
                                                // current user id; if the query throws, the
                                                // exception is only logged and a new row is built as
                                                // if none existed.
                                                contact = GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().queryBuilder()
                                                        .where(VpanelContactDao.Properties.ContactId.eq(n.getContactId()),
                                                                VpanelContactDao.Properties.UserId.eq(VPanelLoginSession.getUserId()))
                                                        .build()
                                                        .unique();
                                            }catch (Exception e){
                                                LogUtil.debug("pj--更新联系人数据库异常:e="+e.getMessage());
                                            }
                                            if (contact == null) {
                                                /*如果还未保存该联系人*/
                                                contact = new VpanelContact();
                                                // New rows take the bean's new version; existing
                                                // rows keep their stored version.
                                                contact.setVersion(n.getNewVersion());
                                                contact.setContactId(n.getContactId());
                                                contact.setUserId(VPanelLoginSession.getUserId());
                                            }
                                            /*更新联系人*/
                                            contact.setSynced(true);
                                            // Matched rows are marked synced and overwritten with
                                            // the server's state and names through
                                            // insertOrReplace.
                                            contact.setState(bean.getState());
                                            contact.setUserName(bean.getUserName());
                                            contact.setDisplayName(bean.getDisplayName());
                                            GreenDaoManager.getInstance(context).getDaoSession().getVpanelContactDao().insertOrReplace(contact);
                                            break;
                                        }
                                    }
                                    if (!matched) {
                                        // Beans whose number the server did not return get state
                                        // -2.
                                        n.setState(-2);
                                    }
                                }
                            }
                        }
                        return Observable.just(true);
                    }
                });
        // Only this subscription switches to the main thread, so the view is called there; the
        // merge and database work above run on the thread that delivers the response.
        observable1
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean code) throws Exception {
                        if (view != null) {
                            view.onContactsUploaded();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LoadingUtil.dismissLoading();
                        // Request or merge failures dismiss loading and go to handleHttpError; the
                        // view gets no callback for that batch.
                        VpanelHttpV3ErrorUtil.handleHttpError(e, FragmentGlobal.appContext);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Splits contacts into consecutive batches of 91: index counts 0 to 90 within a batch, index 0
     * opens a new batch, and the item at 90 is added and resets the counter. For 200 contacts this
     * gives 91, 91 and 18; an empty list gives no batches.
     */
    private List<List<AddressNamePinYinBean>> partitionContacts(final List<AddressNamePinYinBean> datas){
        List<List<AddressNamePinYinBean>> lists = new ArrayList<>();
        int index = 0;
        List<AddressNamePinYinBean> batch = null;
        for (int i = 0; i < datas.size(); i++){
            if (index == 0){
                batch = new ArrayList<>();
                lists.add(batch);
                batch.add(datas.get(i));
            }else if (index == 90){
                batch.add(datas.get(i));
                index = 0;
                continue;
            }else{
                batch.add(datas.get(i));
            }
            index++;
        }
        return lists;
    }

    /**
     * Starts every batch upload without waiting on the others; each one runs and reports on its
     * own.
     */
    private void uploadInBatches(final Context context, final List<AddressNamePinYinBean> datas) {
        List<List<AddressNamePinYinBean>> lists = partitionContacts(datas);
        for (List<AddressNamePinYinBean> list : lists) {
            uploadContacts(context, list);
        }
    }

    /**
     * Reads contacts on an IO thread, hands the first array entry to the view and sends the second
     * for upload. uploadInBatches only starts the requests, so showContacts can arrive before any
     * batch result.
     */
    public void loadContacts(final Context context){
        disposable = Observable.just(context)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<Context, Observable<List<AddressNamePinYinBean>>>() {
                    @Override
                    public Observable<List<AddressNamePinYinBean>> apply(Context context) throws Exception {
                        List<AddressNamePinYinBean>[] lists = ContactUtils.getNeedUploadContacts(context);
                        List<AddressNamePinYinBean> addressNamePinYinBeans = lists[0];
                        /*分批次进行上传*/
                        uploadInBatches(context, lists[1]);
                        return Observable.just(addressNamePinYinBeans);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AddressNamePinYinBean>>() {
                    @Override
                    public void accept(List<AddressNamePinYinBean> addressNamePinYinBeans) throws Exception {
                        if (view != null) {
                            view.showContacts(addressNamePinYinBeans);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failure while reading contacts only dismisses loading; the view gets
                        // nothing.
                        LoadingUtil.dismissLoading();
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Attaches or replaces the view; both callbacks skip it when null.
     */
    public void setView(PhoneContactV3View view){
        this.view = view;
    }

}
