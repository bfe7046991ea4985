/*
 * Screen that lets the user choose from the contacts the server returns, next to the contacts
 * already selected. Those selected contacts live in static lists on AddPhoneContactAdapter and are
 * shared with SearchContactActivity. onCreate wires views, starts the contacts request and then
 * sets listeners; the response comes later on the main thread, so the listeners are in place
 * first. Each refresh shows the selected contacts in the selected-participant view and hides them
 * from the address book list. Confirm, or a 10027 result from search, ends the screen with result
 * 10026. onDestroy disposes the request, pops the loading registration and clears the adapter's
 * selection.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.MeetingContactBean;
import com.drarerex.ralsalio.v3.adapter.AddPhoneContactAdapter;
import com.drarerex.ralsalio.v3.addressBook.CustomAddressBook;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddPhoneContactAdapterBean;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.v3.widget.CustomSelectedParticipantView;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class AddPhoneContactV3Activity extends BaseActivity {
    /**
     * Kept so onDestroy can dispose a request still in flight.
     */
    private Disposable requestDisposable;
    private CustomAddressBook addressBook;
    private CustomAppBar appBar;
    private CustomSelectedParticipantView selectedParticipantView;
    /**
     * Server contacts as shown in the address book; it is null until the first response, which
     * creates or clears it before any refresh reads it.
     */
    private List<AddressNamePinYinBean> contactList;
    private AddPhoneContactAdapter contactAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_contact);

        selectedParticipantView = findViewById(R.id.custom_had_add);
        addressBook = findViewById(R.id.custom_address_book);
        appBar = findViewById(R.id.customAppBar);
        // Confirm starts hidden and is shown only once the adapter reports a non-empty pending
        // selection.
        appBar.setConfirmHidden(true);
        //添加手机通讯录联系人
        addressBook.setAdapter(contactAdapter = new AddPhoneContactAdapter(this));
        // Paired with LoadingUtil.popActivity in onDestroy.
        LoadingUtil.pushActivity(this);
        //请求网络获取所有通讯录联系人
        loadContacts();
        //设置事件
        setListeners();
    }

    //请求网络获取所有通讯录联系人
    public void loadContacts() {
        // The request runs on the io scheduler and its callbacks run on the main thread, so they
        // can touch views directly.
        VpanelHttpApiV3 zoomVpanelV3Api = Network.getRetrofit().create(VpanelHttpApiV3.class);
        requestDisposable = zoomVpanelV3Api.getContacts(VPanelLoginSession.getAccessToken(), "1", 2000L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseRequstResultBeanV3<MeetingContactBean>>() {
                    @Override
                    public void accept(BaseRequstResultBeanV3<MeetingContactBean> meetingContactBean) throws Exception {
                        // Reusing and clearing the list keeps a repeated load from doubling
                        // entries.
                        if (contactList == null) {
                            contactList = new ArrayList<>();
                        } else {
                            contactList.clear();
                        }
                        // A null body still refreshes, which shows the current selections next to
                        // an empty contact list.
                        if (meetingContactBean == null) {
                            refreshSelectedContacts();
                            return;
                        }
                        // The screen closes only when the status is false and the error helper
                        // reports the error as handled. A false status the helper does not handle
                        // falls through to the checks below.
                        if (!meetingContactBean.isStatus() && VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext, meetingContactBean.getErrorCode(), meetingContactBean.getError())) {
                            LoadingUtil.dismissLoading();
                            finish();
                            return;
                        }
                        // Runs before the status check; it only refreshes already-selected
                        // contacts with server fields and returns at once if the result or its
                        // list is missing.
                        fillContactData(meetingContactBean);
                        String logMessage = "dev--getContacts(): meetingContactBean = " + meetingContactBean.toString();
                        // Unhandled failure: show the selections with an empty contact list.
                        if (!meetingContactBean.isStatus()) {
                            refreshSelectedContacts();
                            return;
                        }
                        MeetingContactBean contactBean = meetingContactBean.getResult();
                        if (contactBean == null) {
                            refreshSelectedContacts();
                            return;
                        }
                        List<MeetingContactBean.ObjListBean> buddyList = contactBean.getObjList();
                        if (buddyList == null || buddyList.isEmpty()) {
                            refreshSelectedContacts();
                            return;
                        }
                        // Null entries are skipped. Every other entry is copied into a new
                        // AddressNamePinYinBean with memo, display name, email, phone and user
                        // name.
                        for (MeetingContactBean.ObjListBean info : buddyList) {
                            if (info == null) {
                                continue;
                            }
                            AddressNamePinYinBean addressBookBean = new AddressNamePinYinBean();
                            addressBookBean.setMemoName(info.getMemoName());
                            addressBookBean.setDisplayName(info.getDisplayName());
                            addressBookBean.setEmail(info.getEmail());
                            addressBookBean.setPhoneNumber(info.getPhoneNumber());
                            addressBookBean.setUserName(info.getUserName());
                            contactList.add(addressBookBean);
                        }
                        refreshSelectedContacts();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext);
                        LoadingUtil.dismissLoading();
                    }
                });
    }

    /**
     * Updates already-selected contacts in place with the server's latest memo, email, phone and
     * display name. For each selected contact it scans the server list and copies from the first
     * entry whose user name matches, ignoring case, then stops scanning. For example, a selected
     * "Bob" takes its data from a server entry "bob". Selected contacts with no match are left
     * unchanged.
     */
    private void fillContactData(BaseRequstResultBeanV3<MeetingContactBean> meetingContactBean) {
        if (meetingContactBean == null) {
            return;
        }
        MeetingContactBean contactBean = meetingContactBean.getResult();
        if (contactBean == null) {
            return;
        }
        List<MeetingContactBean.ObjListBean> addressList = contactBean.getObjList();
        if (addressList == null || addressList.size() == 0) {
            return;
        }
        List<AddressNamePinYinBean> selectedList = AddPhoneContactAdapter.getAllContacts();
        for (AddressNamePinYinBean addressNamePiYinBean : selectedList) {
            for (MeetingContactBean.ObjListBean info : addressList) {
                if (info.getUserName().equalsIgnoreCase(addressNamePiYinBean.getUserName())) {
                    String logMessage = "fillContactData: obj = " + info.toString();
                    addressNamePiYinBean.setMemoName(info.getMemoName());
                    addressNamePiYinBean.setEmail(info.getEmail());
                    addressNamePiYinBean.setPhoneNumber(info.getPhoneNumber());
                    addressNamePiYinBean.setDisplayName(info.getDisplayName());
                    break;
                }
            }
        }
    }


    /**
     * 更新已选择参会人view,通讯录数据
     */
    private void refreshSelectedContacts() {
        // Every contact in the adapter's static list is wrapped as a selected bean for the
        // selected-participant view.
        List<AddPhoneContactAdapterBean> selectedParticipants = new ArrayList<>();
        List<AddressNamePinYinBean> phoneAddressData = new ArrayList<>();
        // Names are joined as ;a;b; so each can be matched whole as ;name; below. Example: alice
        // and bob give ";alice;bob;", which contains ";bob;" but not ";al;". This match
        // ignores case.
        StringBuilder selectedStr = new StringBuilder(";");

        //从当前已选择的人数
        List<AddressNamePinYinBean> selectedParticipant = AddPhoneContactAdapter.getAllContacts();
        for (AddressNamePinYinBean contactBean : selectedParticipant) {
            AddPhoneContactAdapterBean participantsBean = new AddPhoneContactAdapterBean();
            participantsBean.setAddressBean(contactBean);
            participantsBean.setSelected(true);
            selectedParticipants.add(participantsBean);
            //使用 ; 串联用户
            selectedStr.append(String.valueOf(contactBean.getUserName()).toLowerCase(Locale.ROOT)).append(";");

        }

        //截出所有选中的用户
        String selectedString = selectedStr.toString();
        LogUtil.error("dev--refreshMeetingContact():选中的用户:selectedStr=" + selectedString);

        // With no selection the string is just ";", and contactList itself, not a copy, becomes
        // the shown list.
        if (selectedString.equals(";")) {
            phoneAddressData = contactList;
        } else {
            // A contact whose ;name; appears in the joined string is left out, so a selected
            // person appears in the selected view but not in the list as well.
            for (AddressNamePinYinBean contactBean : contactList) {
                if (selectedString.contains(";" + String.valueOf(contactBean.getUserName()).toLowerCase(Locale.ROOT) + ";")) {
                    continue;
                }
                phoneAddressData.add(contactBean);
            }
        }
        // The selected view, the address book and the adapter are all updated from the same
        // filtered list.
        selectedParticipantView.setSelectedParticipants(selectedParticipants);
        addressBook.setData(phoneAddressData);
        contactAdapter.setContacts(phoneAddressData);
    }

    /**
     * Wires confirm and back, the search handoff, the selected-view refresh and the adapter's
     * selection callback. It runs after the adapter is set in onCreate, because it registers a
     * callback on it.
     */
    private void setListeners() {
        //选择确定
        appBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {
            @Override
            public void onBack() {
                AddPhoneContactV3Activity.this.finish();
            }

            @Override
            public void onConfirm() {
                returnSelectedContacts();
            }
        });

        //开始搜索
        View startSearch = findViewById(R.id.mViewStartSearch);
        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search screen gets the adapter's current beans plus every already-selected
                // contact marked as selected. They are passed through a static setter before
                // launch, with search_type 4 and request code 10003.
                List<AddPhoneContactAdapterBean> adapterBeans = new ArrayList<>();
                adapterBeans.addAll(contactAdapter.getBeans());
                List<AddressNamePinYinBean> selectedBeans = AddPhoneContactAdapter.getAllContacts();
                for (AddressNamePinYinBean addressBean : selectedBeans) {
                    AddPhoneContactAdapterBean adapterBean = new AddPhoneContactAdapterBean();
                    adapterBean.setSelected(true);
                    adapterBean.setAddressBean(addressBean);
                    adapterBeans.add(adapterBean);
                }
                SearchContactActivity.setPhoneContacts(adapterBeans);
                Intent intent = new Intent(getBaseContext(), SearchContactActivity.class);
                intent.putExtra("search_type", 4);
                startActivityForResult(intent, 10003);
            }
        });

        //刷新已选择参会人
        selectedParticipantView.setOnRefreshParticipantCallBack(new CustomSelectedParticipantView.OnRefreshParticipantCallBack() {
            @Override
            public void onRefresh() {
                refreshSelectedContacts();
            }
        });

        //刷新已选择参会人个数，显示内容确定按钮
        contactAdapter.setRefreshCallBack(new AddPhoneContactAdapter.OnRefreshNoteCallBack() {
            @Override
            public void onNotesRefreshed() {

            }

            @Override
            public void onNoteSelectionChanged(boolean isSelected, String userName) {
                List<AddressNamePinYinBean> selectedBeans = AddPhoneContactAdapter.getSelectedContacts();
                appBar.setConfirmHidden(selectedBeans.isEmpty());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 10003) {
            //更新搜索后的数据
            if (data != null) {
                ArrayList<String> selectedList = data.getStringArrayListExtra("SELECTED_LIST_BY_SEARCH");
                if (selectedList != null) {
                    if (contactAdapter.getBeans() != null) {
                        for (String username : selectedList) {
                            for (AddPhoneContactAdapterBean bean : contactAdapter.getBeans()) {
                                if (bean.getAddressBean().getUserName().equalsIgnoreCase(username)) {
                                    bean.setPreSelected(true);
                                    break;
                                }
                            }
                        }
                        contactAdapter.notifyDataSetChanged();
                    }
                }
                List<AddressNamePinYinBean> selectedBeans = AddPhoneContactAdapter.getSelectedContacts();
                appBar.setConfirmHidden(selectedBeans.isEmpty());
            }
        } else if (resultCode == 10027) {
            returnSelectedContacts();
        }
    }


    /**
     * 返回已选择的联系人信息
     */
    private void returnSelectedContacts() {
        //返回选择的参会人，并关闭当前页面
        List<AddressNamePinYinBean> selectedContacts = AddPhoneContactAdapter.getSelectedContacts();
        List<AddressNamePinYinBean> allContacts = AddPhoneContactAdapter.getAllContacts();
        if (!selectedContacts.isEmpty()) {
            allContacts.addAll(selectedContacts);
        }
        Intent intent = new Intent(this, ScheduleMeetingActivity.class);
        intent.putExtra("USER_LIST", "");
        setResult(10026, intent);
        AddPhoneContactV3Activity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        LoadingUtil.popActivity();
        AddPhoneContactAdapter.clearSelected();
    }
}
