/*
 * Lets the user pick contacts and invite them into a new video meeting. Contacts come from the
 * CONTACT_LIST_EXTRA intent extra or, if it is absent, from MeetingContactPresenter via
 * onContactsLoaded. Typing in the search field filters that list into the adapter, and adapter
 * selection drives updateDoneButton. Pressing done marks the user as host and asks
 * JoinVideoMeetingPresenterV3 to create and join a meeting. onMeetingInfoReady then sends one
 * invite request with the selected user names and, on success, opens the board screen and
 * finishes.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.bean.PushResult;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.adapter.MeetingAddressBookAdapter;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.fragment.presenter.MeetingContactPresenter;
import com.drarerex.ralsalio.v3.presenter.JoinVideoMeetingPresenterV3;
import com.drarerex.ralsalio.v3.presenter.JoinVideoMeetingV3;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.v3.widget.LoadingV3Progressbar;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人发起会议
 */

public class MeetingSelectContactActivity extends BaseActivity implements MeetingContactPresenter.OnMeetingContactCallback, MeetingAddressBookAdapter.OnRefreshNoteCallBack, CustomAppBar.OnAppBarCallback, View.OnClickListener, JoinVideoMeetingV3 {

    /**
     * Key for a parcelable ArrayList of contact beans from the caller; when present, the network
     * load is skipped.
     */
    public static final String CONTACT_LIST_EXTRA = "contactList";

    private RecyclerView recyclerView;
    private MeetingAddressBookAdapter adapter;
    private MeetingContactPresenter contactPresenter;
    private CustomAppBar appBar;
    private EditText searchInput;

    /**
     * Full, unfiltered list. filterContacts always searches this list, not the adapter's current
     * items, so deleting characters widens the results again.
     */
    private List<AddressNamePinYinBean> contactList;
    private LoadingV3Progressbar loadingProgressBar;
    //选择之后的完成按钮
    private Button doneButton;
    private JoinVideoMeetingPresenterV3 joinMeetingPresenter;
    private Disposable inviteDisposable;

    /**
     * Case-sensitive substring match on display name, pinyin, email or phone number; for example
     * "138" matches a phone number 13812345678. Empty input matches every item because indexOf("")
     * is 0, which restores the full list. Before contacts load, the list is null and nothing
     * happens.
     */
    private void filterContacts(String input) {
        if (contactList == null) {
            return;
        }
        List<AddressNamePinYinBean> filteredList = new ArrayList<>();
        for (int i = 0; i < contactList.size(); i++) {
            AddressNamePinYinBean item = contactList.get(i);
            if ((item.getDisplayName() != null && item.getDisplayName().indexOf(input) >= 0)
                    || (item.getPinyin() != null && item.getPinyin().indexOf(input) >= 0)
                    || (item.getEmail() != null && item.getEmail().indexOf(input) >= 0)
                    || String.valueOf(item.getPhoneNumber()).indexOf(input) >= 0) {
                filteredList.add(item);
            }
        }
        adapter.setItems(filteredList);
    }

    private void bindViewListeners() {
        appBar.setOnAppBarCallback(this);
        adapter.setRefreshCallback(this);
        searchInput.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void addSearchWatcher() {
        // Filters on every text change, then re-evaluates the done button from the adapter's
        // selected items once the edit is applied.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterContacts(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButton();
            }
        });
    }

    /**
     * Shows both the loading dialog and the inline progress bar; onContactsLoaded hides both.
     */
    private void requestContacts() {
        LoadingUtil.showLoading(this);
        loadingProgressBar.setVisibility(View.VISIBLE);
        contactPresenter.loadContacts();
    }

    /**
     * Enabled only with at least one selected contact: white text when enabled, gray when
     * disabled.
     */
    private void updateDoneButton() {
        List list = adapter.getSelectedItems();
        if (list.size() > 0) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            doneButton.setEnabled(false);
            doneButton.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public void onNoteRefreshed() {

    }

    @Override
    public void showError(String errorTip) {
    }

    @Override
    public void onMeetingInfoReady(MeetingInfo meetingInfo) {
        // Joins the selected user names with commas, skipping the separator after the last one;
        // for example, alice and bob give "alice,bob". One meetingInvite request is sent on the io
        // scheduler, with results on the main thread.
        List list = adapter.getSelectedItems();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            String logMessage = "onClick: " + list.get(i).toString();
            stringBuffer.append(((AddressNamePinYinBean) list.get(i)).getUserName());
            //若不是最后一个，后面需要加入点号
            if (i != list.size() - 1) {
                stringBuffer.append(",");
            }
        }
        VpanelHttpApiV3 versionApi = Network.getRetrofit()
                .create(VpanelHttpApiV3.class);
        inviteDisposable = versionApi.meetingInvite(meetingInfo.getMeetingId(), stringBuffer.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VPanelResponse<PushResult>>() {
                    @Override
                    public void accept(VPanelResponse<PushResult> result) throws Exception {
                        String logMessage = "accept: " + new Gson().toJson(result);
                        LoadingUtil.dismissLoading();
                        // isError ends false as soon as any recipient has errorCode 0 and true
                        // only if every entry is non-zero. For example, codes [5, 0] give false
                        // and [5, 7] give true. An empty list leaves it false.
                        boolean isError = false;
                        for (int i = 0; i < result.getResult().getResult().size(); i++) {
                            if (result.getResult().getResult().get(i).getErrorCode() == 0) {
                                isError = false;
                                break;
                            }
                            isError = true;
                        }
                        double errorcode = result.getResult().getResult().isEmpty() ? 0 : result.getResult().getResult().get(0).getErrorCode();
                        // If every invite failed, the meeting session is reset and a failure toast
                        // shown. Otherwise the board opens only when the response status is true;
                        // a false status just leaves the screen with loading dismissed.
                        if (isError) {
                            MeetingSessionManager.getInstance().reset();
                            ToastUtil.showToast(MeetingSelectContactActivity.this, getString(R.string.video_call_failed));
                        } else {

                            if (result.isStatus()) {
                                //启动白板界面
                                Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
                                MeetingSelectContactActivity.this.startActivity(intent);
                                //然后关闭当前的Activity
                                finish();
                            }

                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On request failure the meeting session is reset. handleHttpError reports
                        // whether it showed a message itself; if not, the generic invite-failure
                        // toast is shown.
                        MeetingSessionManager.getInstance().reset();
                        String logMessage = "accept: " + throwable.getMessage();
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        //没有显示异常,弹出默认的消息框
                        if (!VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext)) {
                            ToastUtil.showToast(MeetingSelectContactActivity.this, getString(R.string.string_invite_contact_fail));
                        }

                    }
                });

    }

    @Override
    public void onJoinSucceeded() {

    }

    @Override
    public void onBack() {
        finish();
    }


    @Override
    public void onLoginRequired() {
        // Sends the user to password login and closes this screen.
        startActivity(new Intent(this, SettingsLoginDialogV2ByPwd.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view == searchInput) {
            // do nothing
        } else if (view == doneButton) {
            // Loading shown here is dismissed by the invite callbacks. The user is marked as host
            // before the meeting is created, and true and false are passed to createAndJoinMeeting
            // as given.
            LoadingUtil.showLoading(this);
            //对应1对1视频或者是1对多视频
            JoinMeetingVideoState.setHost(true);
            joinMeetingPresenter.createAndJoinMeeting(this, true, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_select_contact);
        //初始化presenter
        joinMeetingPresenter = new JoinVideoMeetingPresenterV3();
        joinMeetingPresenter.setView(this);

        //获取界面的各个控件的引用
        appBar = (CustomAppBar) findViewById(R.id.customAppBar);
        loadingProgressBar = (LoadingV3Progressbar) findViewById(R.id.loading_v3_progressbar);
        searchInput = (EditText) findViewById(R.id.mViewStartSearch);
        doneButton = (Button) findViewById(R.id.btn_done);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MeetingAddressBookAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Check mode turns on the checkboxes; each check change re-evaluates the done button.
        adapter.setCheckMode(true);
        adapter.setCheckboxListener(new MeetingAddressBookAdapter.CheckboxClickListener() {
            @Override
            public void onCheckChanged() {
                updateDoneButton();
            }
        });

        addSearchWatcher();
        bindViewListeners();
        // Created before the extra is read because requestContacts depends on it.
        contactPresenter = new MeetingContactPresenter(this);

        //不需要重新请求了
        contactList = getIntent().getParcelableArrayListExtra(CONTACT_LIST_EXTRA);
        // A passed-in list is shown directly with the progress bar hidden and no request made;
        // otherwise contacts are fetched.
        if (contactList != null) {
            loadingProgressBar.setVisibility(View.GONE);
            adapter.setItems(contactList);
        } else {
            //通过mPresenter向服务器发送请求
            requestContacts();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels adapter requests, the contact load and any pending invite, so no callback
        // reaches a destroyed activity.
        if (adapter != null) {
            adapter.cancelRequests();
        }
        if (contactPresenter != null) {
            contactPresenter.cancel();
        }
        if (inviteDisposable != null) {
            inviteDisposable.dispose();
        }
    }

    @Override
    public void onContactsLoaded(List<AddressNamePinYinBean> contacts) {
        LoadingUtil.dismissLoading();//去掉加载动画
        loadingProgressBar.setVisibility(View.GONE);

        // Stored as the full list so later searches filter the loaded contacts.
        contactList = contacts;
        adapter.setItems(contacts);
    }

}
