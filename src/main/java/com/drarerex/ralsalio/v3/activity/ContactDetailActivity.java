/*
 * Shows one contact, read from the Parcelable extra "ContactInfo", and offers two actions: edit
 * the remark, or start a video meeting with that contact. A confirmed remark that differs from the
 * current one is sent to the server. On success a RefreshDataEvent for CONTACT is posted, the memo
 * is changed on the shared contact object and the view is redrawn. A video call first has
 * JoinVideoMeetingPresenterV3 create and join a meeting, which delivers the meeting to
 * onMeetingInfoReady. That method invites the contact and opens the board screen only if a push
 * was delivered and the overall status is true. onCreate builds the views and onResume fills them,
 * so the views exist before the contact is drawn.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.network.bean.BaseRequstResultBeanV3;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.bean.PushResult;
import com.drarerex.ralsalio.network.bean.VPanelResponse;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.AddressNamePinYinBean;
import com.drarerex.ralsalio.v3.presenter.JoinVideoMeetingPresenterV3;
import com.drarerex.ralsalio.v3.presenter.JoinVideoMeetingV3;
import com.drarerex.ralsalio.v3.utils.VpanelHttpV3ErrorUtil;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.v3.widget.CustomRemarkDialog;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class ContactDetailActivity extends BaseActivity implements JoinVideoMeetingV3 {
    private CustomAppBar appBar;
    private LinearLayout videoMeetingLayout;
    /**
     * Null until the first refreshContactInfo reads the intent. Later remark changes are made on
     * this object, so a new onResume keeps them.
     */
    private AddressNamePinYinBean contact;
    private TextView nameText;
    private TextView phoneText;
    private TextView emailText;
    private Button remarkButton;
    private JoinVideoMeetingPresenterV3 joinPresenter;
    private TextView accountText;


    /**
     * The second set of views is used when the contact has a memo: userLayoutSecondary is shown in
     * place of userLayout.
     */
    private TextView nameTextSecondary;
    private TextView phoneTextSecondary;
    private TextView emailTextSecondary;
    private LinearLayout userLayout;
    private LinearLayout userLayoutSecondary;
    /**
     * Kept so onDestroy can cancel a remark request still in flight.
     */
    private Disposable submitDisposable;


    /**
     * Only finds views and sets listeners; nothing is filled here because the contact is read in
     * refreshContactInfo.
     */
    private void initViews() {
        nameText = findViewById(R.id.tv_username);
        phoneText = findViewById(R.id.tv_user_phone);
        emailText = findViewById(R.id.tv_user_email);
        remarkButton = findViewById(R.id.btn_remark);
        accountText = findViewById(R.id.tv_user_account);

        nameTextSecondary = findViewById(R.id.tv_username2);
        phoneTextSecondary = findViewById(R.id.tv_user_phone2);
        emailTextSecondary = findViewById(R.id.tv_user_email2);
        userLayout = findViewById(R.id.layout_user);
        userLayoutSecondary = findViewById(R.id.layout_user2);


        //视频加入会议，开始视频会议
        joinPresenter = new JoinVideoMeetingPresenterV3();
        joinPresenter.setView(this);
        //添加/编辑备注
        remarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示录入dialog
                CustomRemarkDialog dialog = new CustomRemarkDialog(ContactDetailActivity.this, contact) {
                    @Override
                    protected void onRemarkConfirmed(String str) {
                        super.onRemarkConfirmed(str);
                        //备注没有变化，不用变更，跳出dialog
                        if (TextUtils.equals(str, ContactDetailActivity.this.contact.getMemoName())) {
                            dismiss();
                            return;
                        }
                        // The dialog is passed along so the result handler can dismiss it when the
                        // error helper handles a failure.
                        submitRemark(str, ContactDetailActivity.this.contact, this);
                    }
                };

                dialog.show();
            }
        });
        //返回
        appBar = findViewById(R.id.customAppBar);
        // The title is set to an empty string.
        appBar.setAppBarTitle("");
        appBar.setOnAppBarCallback(new CustomAppBar.OnAppBarCallback() {
            @Override
            public void onBack() {
                ContactDetailActivity.this.finish();
            }

            @Override
            public void onConfirm() {
            }
        });

        //视频会议
        videoMeetingLayout = findViewById(R.id.btn_video_meeting);
        videoMeetingLayout.setOnClickListener(this::onVideoMeetingClick);
    }

    /**
     * Nothing happens when the logged-in user id equals the contact's user name. Otherwise loading
     * is shown and the host flag set before the presenter is asked to create and join; the loading
     * is dismissed in the invite callbacks of onMeetingInfoReady.
     */
    private void onVideoMeetingClick(View v) {
        //联系人是自己，不能发起
        if (VPanelLoginSession.getUserId().equals(contact.getUserName())) {
            return;
        }
        LoadingUtil.showLoading(this);
        JoinMeetingVideoState.setHost(true);
        //创建会议并加入；创建成功后发起邀请，判断被邀请人是否在线，不在线就提示，在线就进入会议
        joinPresenter.createAndJoinMeeting(this, true, false);
    }

    /**
     * This presenter callback, like the next two, has an empty body in this activity.
     */
    @Override
    public void showError(String error) {

    }

    @Override
    public void onLoginRequired() {

    }

    @Override
    public void onJoinSucceeded() {

    }

    /**
     * Dismisses loading first, so every path below clears it. A null body, or a false status the
     * error helper does not handle, shows the failure toast. A false status the helper handles
     * closes the dialog instead. On success the event is posted and the toast shown before the
     * memo is set and the views redrawn. For example, a new remark "Ann" switches the screen to
     * the secondary layout with "Ann" in accountText.
     */
    private void handleRemarkResult(CustomRemarkDialog dialog, AddressNamePinYinBean contact, String newRemark, BaseRequstResultBeanV3 baseRequstResultBeanV3) throws Exception {
        LoadingUtil.dismissLoading();
        if (baseRequstResultBeanV3 == null) {
            ToastUtil.showToast(ContactDetailActivity.this, getResources().getString(R.string.string_note_set_fail));
            return;
        }
        if (!baseRequstResultBeanV3.isStatus() && VpanelHttpV3ErrorUtil.handleVpanelError(FragmentGlobal.appContext, baseRequstResultBeanV3.getErrorCode(), baseRequstResultBeanV3.getError())) {
            dialog.dismiss();
            LoadingUtil.dismissLoading();
            return;
        }
        String logMessage = "dev--remarksContact(): baseRequstResultBeanV3 = " + baseRequstResultBeanV3.toString();
        if (!baseRequstResultBeanV3.isStatus()) {
            ToastUtil.showToast(ContactDetailActivity.this, getResources().getString(R.string.string_note_set_fail));
            return;
        }
        //备注设置成功，修改ui
        RefreshDataEvent refreshDataEvent = new RefreshDataEvent();
        refreshDataEvent.setFragmentType(RefreshDataEvent.FragmentType.CONTACT);
        EventBus.getDefault().post(refreshDataEvent);
        ToastUtil.showToast(ContactDetailActivity.this, getResources().getString(R.string.string_note_set_success));
        contact.setMemoName(newRemark);
        refreshContactInfo();
    }
    /**
     * Sends the contact's user name and the new remark with the access token. The call runs on the
     * io scheduler and the handler on the main thread. A thrown error dismisses loading and goes
     * to the error helper.
     */
    private void submitRemark(String newRemark, AddressNamePinYinBean contact, CustomRemarkDialog dialog) {
        LoadingUtil.showLoading(this);
        VpanelHttpApiV3 zoomVpanelV3Api = Network.getRetrofit().create(VpanelHttpApiV3.class);
        submitDisposable = zoomVpanelV3Api.remarksContact(VPanelLoginSession.getAccessToken(), contact.getUserName(), newRemark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRequstResultBeanV3 -> { handleRemarkResult(dialog, contact, newRemark, baseRequstResultBeanV3); }, error -> {
                    error.printStackTrace();
                    LoadingUtil.dismissLoading();
                    VpanelHttpV3ErrorUtil.handleHttpError(error, FragmentGlobal.appContext);
                });
    }

    /**
     * Invite subscription, disposed in onDestroy.
     */
    Disposable meetingDisposable;
    @Override
    public void onMeetingInfoReady(MeetingInfo meetingInfo) {
        String logMessage = "handleCreateMeetingSucceed: getMeetingId" + meetingInfo.getMeetingId() +
                " getUserId :" + VPanelLoginSession.getUserId()
                + " getUserName :" + contact.getUserName();
        VpanelHttpApiV3 zoomVpanelV3Api = Network.getRetrofit().create(VpanelHttpApiV3.class);
        //邀请联系人加入会议，等待响应
        meetingDisposable = zoomVpanelV3Api.meetingInvite(meetingInfo.getMeetingId(),
                contact.getUserName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<VPanelResponse<PushResult>>() {
                    @Override
                    public void accept(VPanelResponse<PushResult> vPanelResponse) throws Exception {
                        LoadingUtil.dismissLoading();
                        //只有没有任何一个成功的推送结果时才算失败
                        boolean isOthersUsersFailed = true;
                        // The invite counts as failed only when no push result has errorCode 0.
                        // For example, codes [1011, 0] count as delivered, while [1011] counts as
                        // failed.
                        for (int i = 0; i < vPanelResponse.getResult().getResult().size(); i++) {
                            if (vPanelResponse.getResult().getResult().get(i).getErrorCode() == 0) {
                                isOthersUsersFailed = false;
                                break;
                            }
                        }
                        // The toast for a failure comes from the first result's code: 100, 101,
                        // 102 and 1011 each map to their own string resource. Any other code shows
                        // that result's own error message. In every failure case the session is
                        // reset before returning.
                        double errorCode = vPanelResponse.getResult().getResult().get(0).getErrorCode();
                        if (isOthersUsersFailed) {
                            if (errorCode == 100) {
                                ToastUtil.showToast(ContactDetailActivity.this, getString(R.string.video_failed_network_error));
                            } else if (errorCode == 101) {
                                ToastUtil.showToast(ContactDetailActivity.this, getString(R.string.video_failed_data_error));
                            } else if (errorCode == 102) {
                                ToastUtil.showToast(ContactDetailActivity.this, getString(R.string.video_failed_video_existed));
                            } else if (errorCode == 1011) {
                                ToastUtil.showToast(ContactDetailActivity.this, getString(R.string.video_failed_user_not_online));
                            } else {
                                ToastUtil.showToast(ContactDetailActivity.this, vPanelResponse.getResult().getResult().get(0).getErrorMessage());
                            }
                            MeetingSessionManager.getInstance().reset();
                            return;
                        }
                        String responseMessage = "accept: " + new Gson().toJson(vPanelResponse);
                        // Even after a delivered push, the board screen opens only when the
                        // overall status is true; otherwise the meeting session is reset and a
                        // failure toast is shown.
                        if (vPanelResponse.isStatus()) {
                            //会议邀请成功，跳转到会议界面
                            Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
                            startActivity(intent);
                            finish();
                        } else {
                            MeetingSessionManager.getInstance().reset();
                            ToastUtil.showToast(ContactDetailActivity.this, getString(R.string.string_invite_contact_fail));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or parse error the session is reset and loading dismissed.
                        // The generic invite-failed toast appears only when handleHttpError
                        // returns false, so an error it already reported is not shown twice.
                        String errorMessage = "accept: " + throwable.getMessage();
                        MeetingSessionManager.getInstance().reset();
                        throwable.printStackTrace();
                        LoadingUtil.dismissLoading();
                        if (!VpanelHttpV3ErrorUtil.handleHttpError(throwable, FragmentGlobal.appContext)) {
                            ToastUtil.showToast(ContactDetailActivity.this, getString(R.string.string_invite_contact_fail));
                        }
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (submitDisposable != null && !submitDisposable.isDisposed()) {
            submitDisposable.dispose();
        }
        if (meetingDisposable != null) {
            meetingDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshContactInfo();
    }

    /**
     * Reads the intent only while contact is null, so a memo changed here survives later calls.
     * With a memo, the display name goes into both name views and the memo is shown in
     * accountText. Without one, only the primary layout is shown with the display name. An empty
     * email shows "--" in both email views. The phone number is written to both phone views either
     * way.
     */
    private void refreshContactInfo() {
        Intent intent = getIntent();
        if (contact == null) {
            contact = intent.getParcelableExtra("ContactInfo");
        }
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getMemoName())) {
                userLayoutSecondary.setVisibility(View.VISIBLE);
                userLayout.setVisibility(View.GONE);
                nameText.setText(contact.getDisplayName());
                nameTextSecondary.setText(contact.getDisplayName());
                accountText.setText(contact.getMemoName());
                accountText.setVisibility(View.VISIBLE);
            } else {
                userLayoutSecondary.setVisibility(View.GONE);
                userLayout.setVisibility(View.VISIBLE);
                nameText.setText(contact.getDisplayName());
            }
            if (TextUtils.isEmpty(contact.getEmail())) {
                emailText.setText("--");
                emailTextSecondary.setText("--");
            } else {
                emailText.setText(contact.getEmail());
                emailTextSecondary.setText(contact.getEmail());
            }

            phoneText.setText(String.valueOf(contact.getPhoneNumber()));
            phoneTextSecondary.setText(String.valueOf(contact.getPhoneNumber()));
        }
    }

}
