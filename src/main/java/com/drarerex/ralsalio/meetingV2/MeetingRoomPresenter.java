/*
 * Runs the meeting-room screen's three ways into a meeting: create, join, and join a VIP meeting.
 * Each public entry point goes through a login check, shows a loading indicator, and then starts
 * an interactor that runs its work on an IOExecutor and reports back through a UIExecutor. The
 * success callbacks copy the returned MeetingInfo into the MeetingSessionManager singleton and the
 * Global statics. They then post EventBus UI events and open the board activity. The view is set
 * by attach and read throughout, while detach clears it and disposes the interactors. Access-token
 * errors log the user out and reopen the password login dialog.
 */
package com.drarerex.ralsalio.meetingV2;

import android.content.Intent;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanel2RequestObserver;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.CreateAndJoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.JoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.JoinVipMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.network.repository.CreateVideoMeetingRepositoryImpl;
import com.drarerex.ralsalio.network.repository.JoinMeetingRepositoryImpl;
import com.drarerex.ralsalio.network.repository.JoinVIPMeetingRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.HistoryMeetingId;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds the generic contract to the three request parameter types, so each entry point receives
 * its own typed parameter.
 */
public class MeetingRoomPresenter implements MeetingRoomContract.Presenter<CreateMeetingParameter, JoinMeetingParameter, JoinVIPMeetingParameter> {
    private MeetingRoomContract.View view;
    private Disposable disposable;

    /**
     * Each perform method overwrites its interactor field, so detach disposes the most recent
     * interactor of each kind.
     */
    private LoginInteractorImpl loginInteractor;
    private JoinMeetingInteractorImpl joinMeetingInteractor;
    private CreateAndJoinMeetingInteractorImpl createAndJoinMeetingInteractor;
    private JoinVipMeetingInteractorImpl joinVipMeetingInteractor;

    /**
     * Builds a new CreateMeetingParameter instead of forwarding the caller's. The meeting name is
     * fixed, the display name comes from the login session's nickname, and audio is always on.
     * Only password, video and locked are copied from the caller.
     */
    private void performCreateMeeting(CreateMeetingParameter createMeetingParameter) {
        createAndJoinMeetingInteractor = new CreateAndJoinMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new CreateVideoMeetingRepositoryImpl());
        CreateMeetingParameter createMP = new CreateMeetingParameter();
        createMP.setMeetingName("vpanelMeeting");
        createMP.setPassword(createMeetingParameter.getPassword());
        createMP.setDisplayName(VPanelLoginSession.getNickName());
        createMP.setAudioOn(true);
        createMP.setVideoOn(createMeetingParameter.isVideoOn());
        createMP.setLocked(createMeetingParameter.isLocked());
        createAndJoinMeetingInteractor.execute(createMP, new VPanel2RequestObserver<MeetingInfo, MeetingInfo>(){

            // Error handling hides the loading indicator and toasts the message. A null error code
            // stops after the toast. Only the two access-token codes log out, open the login
            // dialog and dismiss the page, and any other code just shows the toast.
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                e.printStackTrace();
                ToastUtil.showToast(view.getHostContext(),
                        e.getErrorMessage(view.getHostContext()));
                ErrorCode errorCode = e.getErrorCode();
                if (errorCode == null) {
                    return;
                }
                if (errorCode == ErrorCode.ACCESS_TOKEN_TIMEOUT || errorCode == ErrorCode.ACCESS_TOKEN_INVALID) {
                    VPanelLoginSession.logout(view.getHostContext());
                    SettingsLoginDialogV2ByPwd.launch(view.getHostContext());
                    view.dismissPage();
                }
            }

            @Override
            public void onResult(MeetingInfo meetingInfo) {
                // Stores only the meeting id and meetingSysId; the server address, token and quota
                // fields are written in onNext.
                MeetingSessionManager.getInstance().meetingId = meetingInfo.getMeetingId();
                MeetingSessionManager.getInstance().meetingSysId = meetingInfo.getMeetingSysId();
            }

            @Override
            public void onNext(MeetingInfo meetingInfo) {
                // The identity is kept here as the session manager's accessToken and is written
                // again as Global.sessionToken inside enterCreatedMeeting.
                MeetingSessionManager.getInstance().meetingServerIp = meetingInfo.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingServerPort = meetingInfo.getMeetingServerPort();
                MeetingSessionManager.getInstance().accessToken = meetingInfo.getIdentity();
                MeetingSessionManager.getInstance().zegoRoomId = meetingInfo.getZegoRoomId();
                MeetingSessionManager.getInstance().free = meetingInfo.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = meetingInfo.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = meetingInfo.getLimit();
                MeetingSessionManager.getInstance().spec = meetingInfo.getSpec();
                // Passes the caller's original parameter, not createMP, so the flags read in
                // enterCreatedMeeting come from the caller.
                enterCreatedMeeting(createMeetingParameter,meetingInfo);
            }
        });
    }

    /**
     * The caller's parameter goes to the interactor unchanged; the observer turns the returned
     * MeetingInfo into shared session state and navigation.
     */
    private void performJoinMeeting(JoinMeetingParameter joinMeetingParameter) {
        joinMeetingInteractor = new JoinMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new JoinMeetingRepositoryImpl());
        joinMeetingInteractor.execute(joinMeetingParameter, new VPanelObserver<MeetingInfo>() {
            @Override
            public void onNext(MeetingInfo o) {
                // The meeting server host and port from the response become the global network
                // address that later code reads from Global.netAddressInfo.
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(o.getMeetingServerIp());
                netAddressInfo.setPort(Integer.valueOf(o.getMeetingServerPort()));
                MeetingSessionManager.getInstance().meetingId = o.getMeetingId();
                MeetingSessionManager.getInstance().zegoRoomId = o.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = o.getMeetingSysId();
                Global.netAddressInfo = netAddressInfo;
                Global.sessionToken = o.getIdentity();
                MeetingSessionManager.getInstance().free = o.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = o.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = o.getLimit();
                MeetingSessionManager.getInstance().spec = o.getSpec();
                // Popup menus are hidden before the join event is posted, so no menu stays open
                // over the board.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                // Audio and video flags come from the join request; the static host flag is forced
                // to false because a plain join never makes this user the host.
                JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(joinMeetingParameter.isAudioOn(), joinMeetingParameter.isVideoOn(),false);
                JoinMeetingVideoState.setHost(false);
                UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
                EventBus.getDefault().post(uiEvent);
                // The view can already be null if detach ran while the request was in flight. In
                // that case the session state above is still stored, but no activity is started.
                if (view!=null){
                    // CLEAR_TOP with SINGLE_TOP reuses a board activity already in the task and
                    // removes the activities above it, instead of stacking a second copy.
                    view.getHostContext().startActivity(new Intent("ralsalio_en_phone.drarerex.com.board_activity")
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    view.exitPage();
                }
            }

            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(view.getHostContext(),
                        e.getErrorMessage(view.getHostContext()));
                ErrorCode errorCode = e.getErrorCode();
                if (errorCode == null) {
                    return;
                }
                if (errorCode == ErrorCode.ACCESS_TOKEN_TIMEOUT || errorCode == ErrorCode.ACCESS_TOKEN_INVALID) {
                    VPanelLoginSession.logout(view.getHostContext());
                    SettingsLoginDialogV2ByPwd.launch(view.getHostContext());
                    view.dismissPage();
                }
            }
        });
    }
    /**
     * The start methods and the error callbacks read view, so attach has to be called before any
     * entry point.
     */
    @Override
    public void attach(MeetingRoomContract.View view) {
        this.view = view;
    }

    @Override
    public void detach() {
        view = null;
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (loginInteractor != null) {
            loginInteractor.dispose();
        }

        if (joinMeetingInteractor != null) {
            joinMeetingInteractor.dispose();
        }
        if (createAndJoinMeetingInteractor != null) {
            createAndJoinMeetingInteractor.dispose();
        }
        if (joinVipMeetingInteractor != null) {
            joinVipMeetingInteractor.dispose();
        }
    }

    @Override
    public void createMeeting(CreateMeetingParameter parameter) {
        startCreateMeeting(parameter);
        MeetingSessionManager.getInstance().meetingPassword = parameter.getPassword()==null?"":parameter.getPassword();
    }

    @Override
    public void joinMeeting(JoinMeetingParameter parameter) {
        startJoinMeeting(parameter);
        MeetingSessionManager.getInstance().meetingPassword = parameter.getPassword()==null?"":parameter.getPassword();
    }

    @Override
    public void joinVipMeeting(JoinVIPMeetingParameter parameter) {
        startJoinVipMeeting(parameter);
        MeetingSessionManager.getInstance().meetingPassword = parameter.getPassword()==null?"":parameter.getPassword();
    }
    /**
     * Passes null for the join parameter and true for isCreate; startMeetingRequest reads only the
     * parameter that matches the flag.
     */
    private void startCreateMeeting(CreateMeetingParameter createMeetingParameter) {
        startMeetingRequest(createMeetingParameter, null, true);
    }

    /**
     * Mirror of startCreateMeeting: the create parameter is null and isCreate is false.
     */
    private void startJoinMeeting(JoinMeetingParameter joinMeetingParameter) {
        startMeetingRequest(null, joinMeetingParameter, false);
    }
    /**
     * Runs from the create observer's onNext after the session manager has the server address and
     * token. It sets the same Global address and token fields as the join paths, then navigates to
     * the board.
     */
    private void enterCreatedMeeting(CreateMeetingParameter parameter,MeetingInfo info) {
        NetAddressInfo netAddressInfo = new NetAddressInfo();
        netAddressInfo.setHost(info.getMeetingServerIp());
        netAddressInfo.setPort(Integer.valueOf(info.getMeetingServerPort()));
        Global.netAddressInfo = netAddressInfo;
        Global.sessionToken = info.getIdentity();
        MeetingSessionManager.getInstance().free = info.isFree();
        MeetingSessionManager.getInstance().remainingSeconds = info.getRemainingSeconds();
        MeetingSessionManager.getInstance().limit = info.getLimit();
        MeetingSessionManager.getInstance().spec = info.getSpec();
        MeetingSessionManager.getInstance().meetingId = info.getMeetingId();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));

        /*** 是否打开麦克风跟摄像头 */
        JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(parameter.isVideoOn(), parameter.isLocked(),false);
        // The static host flag is set to true because the user who created the meeting is its
        // host.
        JoinMeetingVideoState.setHost(true);
        UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
        EventBus.getDefault().post(uiEvent);
        // If the presenter was detached before the response arrived, no navigation happens.
        if( view!=null)
        {
            view.getHostContext().startActivity(new Intent("ralsalio_en_phone.drarerex.com.board_activity")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            view.exitPage();
        }
    }
    /**
     * Applies the same login gate as startMeetingRequest. When not logged in, the login dialog
     * opens and no loading indicator or request starts.
     */
    private void startJoinVipMeeting(JoinVIPMeetingParameter joinVipMeetingParameter) {
        if (!VPanelLoginSession.isLoggedIn())
        {
            SettingsLoginDialogV2ByPwd.launch(view.getHostContext());
        }
        else
        {
            LoadingUtil.showLoading(view.getHostContext());
            performJoinVipMeeting(joinVipMeetingParameter);
        }
    }
    /**
     * Without a login session the request is never sent. With one, loading is shown before the
     * interactor starts. The success callbacks never dismiss it and leave the page through
     * exitPage instead.
     */
    private void startMeetingRequest(CreateMeetingParameter createMeetingParameter, JoinMeetingParameter joinMeetingParameter, boolean isCreate) {
        if (!VPanelLoginSession.isLoggedIn())
        {
            SettingsLoginDialogV2ByPwd.launch(view.getHostContext());
        }
        else
        {
            LoadingUtil.showLoading(view.getHostContext());
            if (isCreate) {
                performCreateMeeting(createMeetingParameter);
            } else {
                performJoinMeeting(joinMeetingParameter);
            }
        }


    }
    /**
     * The VIP join differs from a plain join in three ways. On errors it calls reset rather than
     * logout, it forwards meeting-id errors to the view, and it takes the host flag from the
     * server. It also records the joined id in local history.
     */
    private void performJoinVipMeeting(JoinVIPMeetingParameter parameter) {
        String log = "performJoinVIPMeeting: parameter = " + parameter.toString() + " , token = " + VPanelLoginSession.getAccessToken();
        joinVipMeetingInteractor = new JoinVipMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new JoinVIPMeetingRepositoryImpl());
        joinVipMeetingInteractor.execute(parameter, new VPanelObserver<MeetingInfo>() {

            @Override
            public void onError(VPanelThrowable e) {
                e.printStackTrace();
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(view.getHostContext(),
                        e.getErrorMessage(view.getHostContext()));
                ErrorCode errorCode = e.getErrorCode();
                if (errorCode == null) {
                    return;
                }
                if (errorCode != ErrorCode.ACCESS_TOKEN_TIMEOUT && errorCode != ErrorCode.ACCESS_TOKEN_INVALID) {
                    // For a missing, frozen or expired meeting id, the view receives the enum name
                    // together with the throwable.
                    if (errorCode == ErrorCode.MEETING_ID_NO_EXITS || errorCode == ErrorCode.MEETING_ID_FROZEN
                            || errorCode == ErrorCode.MEETING_ID_EXPIRED) {
                        String log2 = "pj--joinVIPmeeting失败：errorCode:" + errorCode;
                        if(view!=null)
                        {
                            view.onMeetingIdError(e.getErrorCode().name(),e);
                        }
                    }
                } else {
                    // Uses reset rather than the logout used by the create and join error paths.
                    VPanelLoginSession.reset();
                    SettingsLoginDialogV2ByPwd.launch(view.getHostContext() );
                    view.dismissPage();
                }
            }

            @Override
            public void onNext(MeetingInfo o) {
                // Fills the same Global and session manager fields as the plain join path, in the
                // same order.
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(o.getMeetingServerIp());
                netAddressInfo.setPort(Integer.valueOf(o.getMeetingServerPort()));
                MeetingSessionManager.getInstance().meetingId = o.getMeetingId();
                MeetingSessionManager.getInstance().zegoRoomId = o.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = o.getMeetingSysId();
                Global.netAddressInfo = netAddressInfo;
                Global.sessionToken = o.getIdentity();
                MeetingSessionManager.getInstance().free = o.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = o.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = o.getLimit();
                MeetingSessionManager.getInstance().spec = o.getSpec();
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(parameter.isAudioOn(), parameter.isVideoOn(),false);
                // The host flag comes from the response, unlike the fixed false for a plain join
                // and true for a create.
                JoinMeetingVideoState.setHost(o.isHost());
                UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
                EventBus.getDefault().post(uiEvent);
                // The history row is written only inside this block, so nothing is recorded once
                // the view is detached.
                if (view!=null){
                    view.getHostContext().startActivity(new Intent("ralsalio_en_phone.drarerex.com.board_activity")
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    view.exitPage();
                    // remember the joined meeting id in the local history
                    HistoryMeetingId meetingId=new HistoryMeetingId();
                    // The row stores the join time in milliseconds and the meeting id that was
                    // just copied into the session manager.
                    meetingId.setTime(System.currentTimeMillis());
                    meetingId.setMeetingId(MeetingSessionManager.getInstance().meetingId);
                    // insertOrReplace overwrites a row with the same key instead of failing on a
                    // duplicate.
                    GreenDaoManager.getInstance(view.getHostContext()).getDaoSession().getHistoryMeetingIdDao().insertOrReplace(meetingId);
                }
            }
        });
    }

}
