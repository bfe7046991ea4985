/*
 * Runs a join-by-ID request through a JoinVipMeetingInteractorImpl and reports the outcome to a
 * JoinMeetingViewV3. On success it copies the server's MeetingInfo into MeetingSessionManager and
 * Global, posts the hide-pop-ups and JOIN_MEETING_FROM_WEB events in that order, then calls
 * onJoinSucceeded with the requested ID. On failure it logs the error, dismisses the loading
 * indicator and, depending on the error code, clears the stored login, reports a password error,
 * or shows a toast.
 */
package com.drarerex.ralsalio.v3.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.JoinVipMeetingInteractorImpl;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.network.repository.JoinVIPMeetingRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Joins an existing meeting by ID. Unlike the free flow, it takes the host flag from the
 * response.
 */
public class JoinMeetingPresenterV3 {
    /**
     * Replaced by each joinVipMeeting call.
     */
    private JoinVipMeetingInteractorImpl interactor;
    /**
     * May be null; the callbacks then skip all view notifications but still update the session and
     * post the events.
     */
    private JoinMeetingViewV3 view;

    public void setView(JoinMeetingViewV3 view) {
        this.view = view;
    }

    /**
     * The callbacks capture meetingId and password, so the error branch judges the password that
     * was actually sent.
     */
    public void joinVipMeeting(final Context context, final String meetingId, final String password, final boolean openMic, final boolean openCarmer) {
        interactor = new JoinVipMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new JoinVIPMeetingRepositoryImpl());
        JoinVIPMeetingParameter parameter = new JoinVIPMeetingParameter();
        parameter.setAudioOn(openCarmer);
        parameter.setVideoOn(openMic);
        // Every request carries version "V2" and the device number from the login session.
        parameter.setVersion("V2");
        String deviceNo=VPanelLoginSession.getDeviceNo();
        parameter.setDeviceNo(deviceNo);
        parameter.setMeetingType("vpanelMeeting");
        parameter.setMeetingId(meetingId);
        // A null password is sent as "", but the next line stores the raw value, so the session
        // can hold null while the server received an empty string.
        parameter.setPassword(TextUtils.isEmpty(password)?"":password);
        MeetingSessionManager.getInstance().meetingPassword = password;

        interactor.execute(parameter, new VPanelObserver<MeetingInfo>() {

            @Override
            public void onNext(MeetingInfo response) {
                Logger4Board.getInstance().writeDebugLog("request join meeting success: " + response.toString());
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(response.getMeetingServerIp());
                // Integer.valueOf throws NumberFormatException for a non-numeric port before any
                // session field is written.
                netAddressInfo.setPort(Integer.valueOf(response.getMeetingServerPort()));
                MeetingSessionManager.getInstance().setMeetingId(response.getMeetingId());
                MeetingSessionManager.getInstance().accessToken = response.getIdentity();
                MeetingSessionManager.getInstance().meetingServerIp = response.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingServerPort = response.getMeetingServerPort();
                MeetingSessionManager.getInstance().zegoRoomId = response.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = response.getMeetingSysId();
                // These are the same static fields set through the class in
                // JoinFreeMeetingPresenterV3, here reached through the instance.
                MeetingSessionManager.getInstance().free = response.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = response.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = response.getLimit();
                MeetingSessionManager.getInstance().spec = response.getSpec();
                netAddressInfo.setHost(response.getMeetingServerIp());
                netAddressInfo.setPort(Integer.valueOf(response.getMeetingServerPort()));

                Global.netAddressInfo = netAddressInfo;
                Global.sessionToken = response.getIdentity();

                MeetingSessionManager.getInstance().setVideoMeetingId(response.getVideoMeetingId());
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                JoinMeetingVideoState state = new JoinMeetingVideoState(openCarmer, openMic, false);
                // The host flag comes from the server, so the creator of the meeting rejoining by
                // ID is still marked as host.
                JoinMeetingVideoState.setHost(response.isHost());
                UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, state);
                EventBus.getDefault().post(uiEvent);
                if (null != view) {
                    // Passes the meetingId argument as the caller typed it, not the ID in the
                    // response.
                    view.onJoinSucceeded(meetingId);
                }
            }

            @Override
            public void onError(VPanelThrowable throwable) {

                    // The error is logged before any other handling, so every code is recorded.
                    Logger4Board.getInstance().writeDebugLog("pj--request join meeting onError: " + throwable.getErrorMessage(context));

                    LoadingUtil.dismissLoading();
                    ErrorCode errorCode = throwable.getErrorCode();
                    switch (errorCode) {
                        case ACCESS_TOKEN_INVALID:
                        case ACCESS_TOKEN_TIMEOUT:
                        case ACCOUNT_EXPIRED:
                        case ACCOUNT_UNACTIVATED:
                            VPanelLoginSession.setAccessToken("");
                            VPanelLoginSession.setUserId("");
                            SpUtil.putString3(context, "access_token", "");
                            SpUtil.putString3(context, "user_id", "");
                            SpUtil.putString3(context, "user_name", "");
                            if (view != null) {
                                view.onAuthFailed();
                            }
                            break;
                        // The view is always told about the password error; for example, a null
                        // password gives TextUtils.equals("", null) == false, so a toast still
                        // shows, while "" shows none.
                        case MEETING_ID_OR_MEETING_PASSWORD_ERROR:
                            if (view != null) {
                                view.onPasswordError();
                            }
                            // an empty password only asks for one, so no toast then
                            if (!TextUtils.equals("", password)) {
                                ToastUtil.show(context, throwable.getErrorMessage(context));
                            }
                            break;
                        default:
                            // Other codes show only the localized message; the view gets no
                            // callback.
                            ToastUtil.show(context, throwable.getErrorMessage(context));
                    }
            }
        });
    }
}
