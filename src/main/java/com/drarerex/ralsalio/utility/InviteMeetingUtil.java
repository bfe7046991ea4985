/*
 * Joins a meeting, either as a normal participant or as a VIP, and checks and reads invite deep
 * links built from the SCHEME, DOMAIN and PATH constants with meetingId and pwd query parameters.
 * Each join builds an interactor from an IO executor, a UI executor and a repository, then handles
 * the result in an anonymous observer. On success the observer copies the server address, identity
 * token, meeting ids and quota fields into Global and the MeetingSessionManager singleton, then
 * posts event-bus messages. On failure it dismisses the loading indicator and reports the message
 * to the listener. For an expired or invalid access token it also sends the user back to the
 * password login dialog. The deep-link helpers only read strings and touch no shared state.
 */
package com.drarerex.ralsalio.utility;

import android.content.Context;
import android.net.Uri;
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
import com.drarerex.ralsalio.network.interactor.JoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.JoinVipMeetingInteractorImpl;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.network.repository.JoinMeetingRepositoryImpl;
import com.drarerex.ralsalio.network.repository.JoinVIPMeetingRepositoryImpl;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static helpers; the private constructor blocks instantiation.
 */
public class InviteMeetingUtil {


    /**
     * SCHEME, DOMAIN and PATH are the three parts isValidJoinUri compares, each without regard to
     * case.
     */
    public static final String SCHEME = "ralsalio";
    public static final String DOMAIN = "invite.example";

    public static final String PATH = "/joinMeeting";

    /**
     * Names of the query parameters read by getMeetingIdFromUri and getPwdFromUri.
     */
    public static final String PARAM_MEETING_ID = "meetingId";
    public static final String PARAM_PWD = "pwd";

    private InviteMeetingUtil() {

    }

    /**
     * On success this path posts JOIN_MEETING_FROM_WEB on the event bus; the listener is used only
     * for errors.
     */
    public static void joinMeeting(Context context, JoinMeetingParameter parameter, final OnInviteJoinMeetingCallback listener) {
        JoinMeetingInteractorImpl interactor = new JoinMeetingInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new JoinMeetingRepositoryImpl());
        interactor.execute(parameter, new VPanelObserver<MeetingInfo>() {
            @Override
            public void onNext(MeetingInfo meetingInfo) {
                NetAddressInfo addressInfo = new NetAddressInfo();
                addressInfo.setHost(meetingInfo.getMeetingServerIp());
                // Integer.valueOf parses the port string, so a non-numeric port throws
                // NumberFormatException before any of the session state below is written.
                addressInfo.setPort(Integer.valueOf(meetingInfo.getMeetingServerPort()));


                // These fields are assigned directly, so unlike setMeetingId this path posts no
                // MeetingInOutChangeEvent.
                MeetingSessionManager.getInstance().meetingId = meetingInfo.getMeetingId();
                MeetingSessionManager.getInstance().zegoRoomId = meetingInfo.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = meetingInfo.getMeetingSysId();

                // The server address and the identity returned by the join become app-wide state
                // in Global.
                Global.netAddressInfo = addressInfo;
                Global.sessionToken = meetingInfo.getIdentity();
                // free, remainingSeconds, limit and spec are static fields, so these writes go
                // through the instance but land on class-wide state.
                MeetingSessionManager.getInstance().free = meetingInfo.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = meetingInfo.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = meetingInfo.getLimit();
                MeetingSessionManager.getInstance().spec = meetingInfo.getSpec();


                // HIDE_ALL_POP_UP_MENU is posted first and the join event second, so subscribers
                // receive them in that order.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));

                // Carries the audio and video choices from the join request along with the join
                // event.
                JoinMeetingVideoState videoMicState = new JoinMeetingVideoState(
                        parameter.isAudioOn(),
                        parameter.isVideoOn(),
                        false
                );
                // A normal join always clears the host flag; joinVipMeeting instead takes it from
                // the server reply.
                JoinMeetingVideoState.setHost(false);
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB,videoMicState));
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                // The loading indicator is dismissed first, so it is gone before any message or
                // login dialog appears.
                LoadingUtil.dismissLoading();
                if (listener != null) {
                    listener.onError(throwable.getErrorMessage(context));
                }

                // An error without a code stops here, after the listener has been told.
                ErrorCode errorCode = throwable.getErrorCode();
                if (errorCode == null) {
                    return;
                }

                // An expired or invalid access token logs the session out and then opens the
                // password login dialog; any other code ends here.
                if (errorCode == ErrorCode.ACCESS_TOKEN_TIMEOUT || errorCode == ErrorCode.ACCESS_TOKEN_INVALID) {
                    VPanelLoginSession.logout(context);

                    SettingsLoginDialogV2ByPwd.launch(context);
                }
            }
        });
    }

    /**
     * Uri.getQueryParameter returns null when meetingId is absent and throws
     * UnsupportedOperationException for an opaque URI.
     */
    public static String getMeetingIdFromUri(Uri uri) {
        return uri.getQueryParameter(PARAM_MEETING_ID);
    }

    public static String getPwdFromUri(Uri uri) {
        return uri.getQueryParameter(PARAM_PWD);
    }

    /**
     * A null or empty part fails early; otherwise all three parts must match without regard to
     * case. For example, host "Invite.Example", scheme "RALSALIO" and path "/JOINMEETING" pass,
     * while path "/joinMeeting/" fails.
     */
    public static boolean isValidJoinUri(String host, String scheme, String path) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme) || TextUtils.isEmpty(path)) {
            return false;
        }
        return host.equalsIgnoreCase(DOMAIN) && scheme.equalsIgnoreCase(SCHEME) && path.equalsIgnoreCase(PATH);
    }

    /**
     * Follows the same flow as joinMeeting but with VIP parameters. Success sets the host flag
     * from the server and calls listener.onSuccess instead of posting a join event.
     */
    public static void joinVipMeeting(Context context, JoinVIPMeetingParameter parameter, OnInviteJoinMeetingCallback listener) {
        String joinMessage = "performJoinVIPMeeting: parameter = " + parameter.toString() + " , token = " + VPanelLoginSession.getAccessToken();

        JoinVipMeetingInteractorImpl interactor = new JoinVipMeetingInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new JoinVIPMeetingRepositoryImpl()
        );

        interactor.execute(parameter, new VPanelObserver<MeetingInfo>() {

            @Override
            public void onNext(MeetingInfo meetingInfo) {
                NetAddressInfo addressInfo = new NetAddressInfo();

                addressInfo.setHost(meetingInfo.getMeetingServerIp());
                addressInfo.setPort(Integer.valueOf(meetingInfo.getMeetingServerPort()));
                MeetingSessionManager.getInstance().meetingId = meetingInfo.getMeetingId();
                MeetingSessionManager.getInstance().zegoRoomId = meetingInfo.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = meetingInfo.getMeetingSysId();

                Global.netAddressInfo = addressInfo;
                Global.sessionToken = meetingInfo.getIdentity();

                MeetingSessionManager.getInstance().free = meetingInfo.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = meetingInfo.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = meetingInfo.getLimit();
                MeetingSessionManager.getInstance().spec = meetingInfo.getSpec();

                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));

                JoinMeetingVideoState videoMicState = new JoinMeetingVideoState(
                        parameter.isAudioOn(),
                        parameter.isVideoOn(),
                        false
                );
                // The host flag comes from the server reply, so a VIP join can make the user host.
                JoinMeetingVideoState.setHost(meetingInfo.isHost());
                // A caller that passes a null listener gets no success signal.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                throwable.printStackTrace();
                LoadingUtil.dismissLoading();
                if (listener != null) {
                    listener.onError(throwable.getErrorMessage(context));
                }
                ErrorCode errorCode = throwable.getErrorCode();
                if (errorCode == null) {
                    return;
                }

                // Unlike joinMeeting, a token failure here calls VPanelLoginSession.reset() rather
                // than logout(context) before showing the login dialog.
                if (errorCode == ErrorCode.ACCESS_TOKEN_TIMEOUT || errorCode == ErrorCode.ACCESS_TOKEN_INVALID) {
                    VPanelLoginSession.reset();

                    SettingsLoginDialogV2ByPwd.launch(context);
                }
            }
        });

    }

    /**
     * Callbacks for the join helpers; onError can come from either helper, while onSuccess is
     * called only by joinVipMeeting.
     */
    public interface OnInviteJoinMeetingCallback {

        void onJoinStarted();

        void onSuccess();

        void onError(String msg);
    }
}
