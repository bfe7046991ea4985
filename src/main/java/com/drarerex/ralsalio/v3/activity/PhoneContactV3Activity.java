/*
 * Lists the phone's contacts with an add action on each row and sends a chosen contact through the
 * addContact API. A presenter loads the contacts and calls back showContacts, which feeds both the
 * address book view and the adapter. The adapter's add callback runs the request with Retrofit and
 * RxJava; on success it records the contact in the local greenDAO table, reloads the list and
 * posts a RefreshDataEvent. Each add request is collected so onDestroy can dispose it, and the
 * search button hands the current contact list to SearchContactActivity.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.anye.greendao.gen.VpanelContactDao;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.adapter.AddContactWithVpanelAdapter;
import com.drarerex.ralsalio.v3.addressBook.CustomAddressBook;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.presenter.PhoneContactV3Presenter;
import com.drarerex.ralsalio.v3.presenter.PhoneContactV3View;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.VpanelContact;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class PhoneContactV3Activity extends BaseActivity implements PhoneContactV3View {
    private PhoneContactV3Presenter presenter;
    private CustomAddressBook addressBook;
    /**
     * This stays null until the presenter's first showContacts call.
     */
    private List<AddressNamePinYinBean> contactList;//手机联系人数据源
    private AddContactWithVpanelAdapter contactAdapter;
    /**
     * Holds only the most recent add request; every request is also kept in addDisposables, which
     * onDestroy disposes.
     */
    private Disposable addDisposable;
    private final CompositeDisposable addDisposables = new CompositeDisposable();
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRefreshDataEvent(RefreshDataEvent event) {
        // Only events with fragment type ADD_CONTACT redraw the list. This activity is registered
        // too, so it also receives the events it posts after a successful add.
        if(event.getFragmentType() == RefreshDataEvent.FragmentType.ADD_CONTACT){
            if(contactAdapter != null){
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showContacts(List<AddressNamePinYinBean> list) {
        String message = "renderContactList: data = " + list.size();
        contactList = list;
        addressBook.setData(contactList);//更新本地联系人数据源
        // The same list object goes to both the address book and the adapter.
        contactAdapter.setContacts(contactList);

    }

    @Override
    public void onContactsUploaded() {
        //加载联系人完成
        contactAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_phone_contact);

        CustomAppBar customAppBar = findViewById(R.id.customAppBar);
        View startSearch = findViewById(R.id.mViewStartSearch);
        addressBook = findViewById(R.id.custom_address_book);
        //初始化IPresent
        presenter = new PhoneContactV3Presenter();
        presenter.setView(this);

        //初始化适配器
        contactAdapter = new AddContactWithVpanelAdapter();
        addressBook.setAdapter(contactAdapter);
        contactAdapter.setCallBack(new AddContactWithVpanelAdapter.OnAddContactCallBack() {
            @Override
            public void onAddClicked(AddressNamePinYinBean addressNamePinYinBean) {
                // The loading indicator is dismissed on every exit path of the request: the
                // handled-error branch in map, the success consumer and the error consumer.
                LoadingUtil.showLoading(PhoneContactV3Activity.this);
                String message = "onCreate:addressNamePinYinBean.getUserName() =   "+addressNamePinYinBean.getUserName();
                // The map step runs after observeOn: its toasts, finish and reloads are on the main thread.
                addDisposable = (Network.getRetrofit().create(VpanelHttpApiV3.class))
                        .addContact(VPanelLoginSession.getAccessToken(), addressNamePinYinBean.getUserName())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<BaseRequstResultBeanV3, Boolean>() {
                            @Override
                            public Boolean apply(BaseRequstResultBeanV3 baseRequstResultBeanV3) throws Exception {
                                // When the server reports failure and handleVpanelError returns
                                // true, the screen closes and false is returned; the success
                                // consumer still runs and dismisses loading again. Any other
                                // failure falls through to the error toasts below.
                                if (!baseRequstResultBeanV3.isStatus()) {
                                    if (VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext, baseRequstResultBeanV3.getErrorCode(), baseRequstResultBeanV3.getError())) {
                                        LoadingUtil.dismissLoading();
                                        finish();
                                        return false;
                                    }
                                }
                                String resultMessage = "pj--getUsers(): baseRequstResultBeanV3 = " + baseRequstResultBeanV3.toString();

                                // 刷新联系人列表
                                presenter.loadContacts(PhoneContactV3Activity.this);

                                if (baseRequstResultBeanV3.isStatus()) {
                                    VpanelContact vpanelContact = null;
                                    // unique() looks up the row matching this contact id and the
                                    // logged-in user id. A query exception is only logged, so the
                                    // code continues as if no row existed.
                                    try {
                                        vpanelContact = GreenDaoManager.getInstance(PhoneContactV3Activity.this.getBaseContext()).getDaoSession().getVpanelContactDao()
                                                .queryBuilder().where(
                                                        VpanelContactDao.Properties.ContactId.eq(addressNamePinYinBean.getContactId()),
                                                        VpanelContactDao.Properties.UserId.eq(VPanelLoginSession.getUserId())
                                                ).build().unique();
                                    }catch (Exception e){
                                        LogUtil.debug("pj--更新联系人数据库异常:e="+e.getMessage());
                                    }
                                    // A new row takes the version, contact id and user id from the
                                    // tapped contact, while an existing row keeps its stored
                                    // values.
                                    if(vpanelContact == null){
                                        //不存在
                                        vpanelContact = new VpanelContact();
                                        vpanelContact.setVersion(addressNamePinYinBean.getNewVersion());
                                        vpanelContact.setContactId(addressNamePinYinBean.getContactId());
                                        vpanelContact.setUserId(VPanelLoginSession.getUserId());
                                    }
                                    // New or existing, the row is marked unsynced with state 1 and
                                    // written with insertOrReplace.
                                    vpanelContact.setSynced(false);
                                    vpanelContact.setState(1);
                                    GreenDaoManager.getInstance(PhoneContactV3Activity.this).getDaoSession().getVpanelContactDao().insertOrReplace(vpanelContact);

                                    // This second reload runs after the local write, unlike the
                                    // reload above.
                                    presenter.loadContacts(PhoneContactV3Activity.this);
                                    EventBus.getDefault().post(new RefreshDataEvent());
                                } else {
                                    // Error code "4004" gets the already-added message, and any
                                    // other code gets the generic add error.
                                    if (baseRequstResultBeanV3.getErrorCode().equalsIgnoreCase("4004")) {
                                        ToastUtil.showToast(PhoneContactV3Activity.this,getString(R.string.str_contact_had_add));
                                    } else
                                        ToastUtil.showToast(PhoneContactV3Activity.this, getString(R.string.add_vpanel_contact_error));
                                }
                                return true;
                            }
                        })
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                LoadingUtil.dismissLoading();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                LoadingUtil.dismissLoading();
                                // The generic error toast shows only when handleHttpError returns
                                // false.
                                if (!VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext)) {
                                    ToastUtil.showToast(PhoneContactV3Activity.this, getString(R.string.add_vpanel_contact_error));
                                }
                            }
                        });
                addDisposables.add(addDisposable);
            }
        });
        // This is the first load of the phone contacts; the add flow triggers the later loads.
        presenter.loadContacts(PhoneContactV3Activity.this);

        customAppBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {
            @Override
            public void onBack() {
                finish();
            }
            @Override
            public void onConfirm() {
            }
        });
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //将手机联系人un list和searchType准备好
                SearchContactActivity.setLocalContacts(contactList);
                Intent intent = new Intent(PhoneContactV3Activity.this.getBaseContext(), SearchContactActivity.class);
                intent.putExtra("search_type", 3);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the collected requests stops their map step and consumers from running after
        // the activity is destroyed.
        addDisposables.dispose();
        EventBus.getDefault().unregister(this);
    }
}
