/*
 * Drives two ways into a video meeting: creating one and joining it as host, or joining an
 * existing meeting by id as a guest. Each path builds a request parameter, runs a network
 * interactor on IO and UI executors, and reacts in observer callbacks. On success the returned
 * MeetingInfo is copied into the MeetingSessionManager singleton and into Global's server address
 * and session token, then a hide-pop-ups event and a JOIN_MEETING_FROM_WEB event are posted on the
 * default EventBus. Results and failures go to an optional view attached with setView; without
 * one, the callbacks still update shared state but notify nothing.
 */
package com.drarerex.ralsalio.v3.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.AbstractInteractorV3;
import com.drarerex.ralsalio.network.base.VPanel2RequestObserver;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.CreateAndJoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.JoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.meetingUtil.VideoMeetingUtil;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.repository.CreateVideoMeetingRepositoryImpl;
import com.drarerex.ralsalio.network.repository.JoinMeetingRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.db.GreenDaoManager;
import com.drarerex.ralsalio_phone.db.HistoryMeetingId;
import com.drarerex.ralsalio_phone.utils.DisplayNameUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import org.greenrobot.eventbus.EventBus;

public class JoinVideoMeetingPresenterV3 {

    /**
     * Callback target set through setView; it may be null, and every callback checks it before
     * use, so a detached screen only misses notifications.
     */
    JoinVideoMeetingV3 view;

    /**
     * Recreated on every joinMeeting call; the previous instance is simply replaced.
     */
    private JoinMeetingInteractorImpl joinInteractor;

    /**
     * Shared success tail of createAndJoinMeeting: points the client at the meeting server named
     * in data and announces the join as host. The port string goes through Integer.valueOf, so a
     * null or non-numeric port throws NumberFormatException before any event is posted.
     */
    private void startVideoMeeting(final Context context, MeetingInfo data, boolean isMicEnable, boolean isCameraEnable) {
        NetAddressInfo netAddressInfo = new NetAddressInfo();
        netAddressInfo.setHost(data.getMeetingServerIp());
        netAddressInfo.setPort(Integer.valueOf(data.getMeetingServerPort()));
        // The global address and token, and the session id fields below, are filled before the
        // events are posted, so any subscriber that reads them on delivery sees this meeting's
        // values.
        Global.netAddressInfo = netAddressInfo;
        Global.sessionToken = data.getIdentity();
        MeetingSessionManager.getInstance().setMeetingId(data.getMeetingId());
        MeetingSessionManager.getInstance().meetingSysId = data.getMeetingSysId();
        MeetingSessionManager.getInstance().cameraOn = isCameraEnable;
        // Pop-ups are told to close before the join event is posted.
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        final JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(isMicEnable, isCameraEnable, false);
        // Static host flag: true on this create path, while joinMeeting sets it false.
        JoinMeetingVideoState.setHost(true);
        UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
        EventBus.getDefault().post(uiEvent);
        if (view != null){
            view.onMeetingInfoReady(data);
        }
    }

    /**
     * Creates a new video meeting with a fixed name, an empty password and the device name as
     * display name, then joins it. Success flows through onNext into startVideoMeeting; onResult
     * separately records the meeting id and system id and clears the stored password.
     */
    public void createAndJoinMeeting(final Context context, final boolean isCameraEnable, final boolean isMicEnable) {
        final AbstractInteractorV3<String, MeetingInfo, CreateMeetingParameter> createAndJoinMeetingInteractor =
                new CreateAndJoinMeetingInteractorImpl(new IOExecutor(),
                new UIExecutor(),
                new CreateVideoMeetingRepositoryImpl());
        CreateMeetingParameter parameter = new CreateMeetingParameter();
        parameter.setMeetingName("vpanelMeeting");
        parameter.setPassword("");
        parameter.setDisplayName(DisplayNameUtil.getDeviceName(context));
        parameter.setVideoMeeting(true);
        parameter.setVideoOn(isMicEnable);
        parameter.setLocked(isCameraEnable);
        createAndJoinMeetingInteractor.execute(parameter, new VPanel2RequestObserver<MeetingInfo, MeetingInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                e.printStackTrace();
                LoadingUtil.dismissLoading();
                // Four account or token errors end the login: user id and nickname are blanked,
                // the stored access_token, user_id and user_name preferences are emptied, and the
                // view is asked to log in again; every other code only shows a toast.
                final ErrorCode errorCode = e.getErrorCode();
                switch (errorCode) {
                    case ACCESS_TOKEN_INVALID:
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCOUNT_EXPIRED:
                    case ACCOUNT_UNACTIVATED:
                        VPanelLoginSession.setUserId("");
                        VPanelLoginSession.setNickName("");
                        SpUtil.putString3(context,
                                "access_token", "");
                        SpUtil.putString3(context,
                                "user_id", "");
                        SpUtil.putString3(context,
                                "user_name", "");
                        if (view != null){
                            view.onLoginRequired();
                        }
                        break;
                    default:
                        ToastUtil.showToast(context, e.getErrorMessage(context));
                }
            }

            @Override
            public void onResult(MeetingInfo result) {
                MeetingSessionManager.getInstance().setMeetingId(result.getMeetingId());
                MeetingSessionManager.getInstance().meetingSysId = result.getMeetingSysId();
                // The created meeting has an empty password, so a password left in the session by
                // an earlier joinMeeting is cleared here.
                MeetingSessionManager.getInstance().meetingPassword = "";
            }

            @Override
            public void onNext(MeetingInfo data) {
                Logger4Board.getInstance().writeDebugLog("response join meeting success: " + data.toString());
                MeetingSessionManager.getInstance().meetingName = data.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingSubject = data.getMeetingServerPort();
                MeetingSessionManager.getInstance().accessToken = data.getIdentity();
                MeetingSessionManager.getInstance().zegoRoomId = data.getZegoRoomId();
                MeetingSessionManager.getInstance().free = data.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = data.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = data.getLimit();
                MeetingSessionManager.getInstance().spec = data.getSpec();

                // Called only after the session fields above are set, so the join event sees a
                // complete session.
                startVideoMeeting(context, data, isMicEnable, isCameraEnable);
            }
        });
    }

    /**
     * Joins an existing meeting by id as a non-host. Success either posts the join event at once
     * or first looks up the video meeting id, depending on the response.
     */
    public void joinMeeting(final Context context, String meetingId, String password,
                                                  boolean openCamera, boolean openMic) {
        joinInteractor = new JoinMeetingInteractorImpl(new IOExecutor(), new UIExecutor(),
                new JoinMeetingRepositoryImpl());

        JoinMeetingParameter parameter = new JoinMeetingParameter();
        parameter.setMeetingId(meetingId);
        parameter.setAudioOn(openMic);
        parameter.setVideoOn(openCamera);

        String deviceName = DisplayNameUtil.getDeviceName(context);
        // An empty or null device name leaves the display name unset rather than sending a blank
        // one.
        if (!TextUtils.isEmpty(deviceName)) {
            parameter.setDisplayName(deviceName);
        }
        parameter.setPassword(password);
        // Stored before the request is sent, so the password stays in the session even when the
        // join fails.
        MeetingSessionManager.getInstance().meetingPassword = password;
        joinInteractor.execute(parameter, new VPanelObserver<MeetingInfo>() {
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();

                // Same token and account handling as the create path; for other codes the view
                // also gets showError in addition to the toast.
                final ErrorCode errorCode = e.getErrorCode();
                switch (errorCode) {
                    case ACCESS_TOKEN_INVALID:
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCOUNT_EXPIRED:
                    case ACCOUNT_UNACTIVATED:
                        VPanelLoginSession.setUserId("");
                        VPanelLoginSession.setNickName("");
                        SpUtil.putString3(context,
                                "access_token", "");
                        SpUtil.putString3(context,
                                "user_id", "");
                        SpUtil.putString3(context,
                                "user_name", "");

                        if (view != null){
                            view.onLoginRequired();
                        }
                        break;
                    default:
                        if (view != null){
                            view.showError(e.getErrorMessage(context));
                        }
                        ToastUtil.showToast(context, e.getErrorMessage(context));
                        break;
                }
            }

            @Override
            public void onNext(MeetingInfo data) {
                Logger4Board.getInstance().writeDebugLog("request join meeting success: " + data.toString());

                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(data.getMeetingServerIp());
                // Integer.valueOf throws NumberFormatException on a null or non-numeric port,
                // which stops this callback before any session field is written.
                netAddressInfo.setPort(Integer.valueOf(data.getMeetingServerPort()));

                MeetingSessionManager.getInstance().setMeetingId(data.getMeetingId());
                MeetingSessionManager.getInstance().accessToken = data.getIdentity();
                MeetingSessionManager.getInstance().meetingName = data.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingSubject = data.getMeetingServerPort();
                MeetingSessionManager.getInstance().zegoRoomId = data.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = data.getMeetingSysId();
                MeetingSessionManager.getInstance().free = data.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = data.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = data.getLimit();
                MeetingSessionManager.getInstance().spec = data.getSpec();

                netAddressInfo.setHost(data.getMeetingServerIp());
                netAddressInfo.setPort(Integer.valueOf(data.getMeetingServerPort()));
                // Server address and token become global only after the session fields are set, in
                // the same order as startVideoMeeting.
                Global.netAddressInfo = netAddressInfo;
                Global.sessionToken = data.getIdentity();
                MeetingSessionManager.getInstance().setMeetingId(data.getMeetingId());
                // A positive video meeting id in the response is used directly; zero or negative
                // means it is looked up through VideoMeetingUtil first, which delays the join
                // event until that lookup answers.
                if (data.getVideoMeetingId() > 0) {
                    MeetingSessionManager.getInstance().setVideoMeetingId(data.getVideoMeetingId());
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                    final JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(openMic, openCamera, false);
                    // Host flag false marks this client as a joiner, unlike the create path.
                    JoinMeetingVideoState.setHost(false);
                    UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
                    EventBus.getDefault().post(uiEvent);
                    if (view != null){
                        view.onJoinSucceeded();
                        // 如果会议加入成功，将会议ID写入历史记录
                        HistoryMeetingId historyMeetingId = new HistoryMeetingId();
                        // History is written only in this direct-id branch and only while a view
                        // is attached; the lookup branch below writes none. The meeting id is read
                        // back from the session, set from data above.
                        historyMeetingId.setTime(System.currentTimeMillis());
                        historyMeetingId.setMeetingId(MeetingSessionManager.getInstance().meetingId);
                        GreenDaoManager.getInstance(context).getDaoSession().getHistoryMeetingIdDao().insertOrReplace(historyMeetingId);
                    }
                } else {
                    String meetingId = data.getMeetingId();
                    // Resolves the video meeting id asynchronously; the success callback then
                    // repeats the direct branch's steps without the history write.
                    VideoMeetingUtil.getVideoMeetingId(meetingId,
                            new VideoMeetingUtil.OnVideoMeetingCallback() {
                                @Override
                                public void onSuccess(String meetingId) {
                                    // Integer.valueOf throws NumberFormatException if the returned
                                    // id is not a decimal integer.
                                    MeetingSessionManager.getInstance().setVideoMeetingId(Integer.valueOf(meetingId));
                                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                                    final JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(openMic, openCamera, false);
                                    JoinMeetingVideoState.setHost(false);
                                    UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
                                    EventBus.getDefault().post(uiEvent);
                                    if (view != null){
                                        view.onJoinSucceeded();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    // The lookup failed after the server accepted the join: the
                                    // user sees a toast, loading is dismissed and
                                    // FORCE_EXIT_MEETING is posted; the view is not notified.
                                    ToastUtil.showToast(context, "加入失败，请稍后重试");
                                    LoadingUtil.dismissLoading();
                                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.FORCE_EXIT_MEETING));
                                }
                            });
                }
            }
        });
    }

    /**
     * Attaches or replaces the callback target; passing null stops notifications, since every
     * callback checks for null.
     */
    public void setView(JoinVideoMeetingV3 view){
        this.view = view;
    }

}
