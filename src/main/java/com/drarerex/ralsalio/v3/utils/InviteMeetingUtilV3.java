/*
 * Joins a meeting from an invite, by either a regular or a VIP join, and recognises invite links.
 * Each join method builds an interactor from IOExecutor, UIExecutor and a repository, then runs it
 * with a VPanelObserver. On success the returned MeetingInfo is copied into the
 * MeetingSessionManager singleton and Global static fields, and EventBus events tell the UI to
 * hide pop-up menus and enter the meeting. On failure the loading indicator is dismissed, the
 * callback gets a localized message, and an expired or invalid access token logs the user out and
 * opens the password login screen.
 */
package com.drarerex.ralsalio.v3.utils;

import android.content.Context;
import android.content.Intent;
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
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * 邀请加入会议时候需要用到这个类，主要将一些常用的方法聚集到一起
 */

public class InviteMeetingUtilV3 {
    /**
     * These link constants are compared ignoring case in isInviteUri.
     */
    public static final String SCHEME = "vpanel";
    public static final String PATH = "/joinMeeting";
    public static final String DOMAIN = "meeting.example";
    public static final String QUERY_MEETING_ID_KEY = "meetingId";
    public static final String QUERY_PWD_KEY = "pwd";

    private InviteMeetingUtilV3() {

    }

    /**
     * Regular join: on success it opens the board activity by an action string and does not call
     * callback.onSuccess, so callers only hear about failures; the posted state's host flag is
     * always false.
     */
    public static void joinMeeting(final Context context, final JoinMeetingParameter parameter,
                                   final OnInviteJoinMeetingCallback callback) {
        JoinMeetingInteractorImpl interactor = new JoinMeetingInteractorImpl(
                new IOExecutor(),
                new UIExecutor(),
                new JoinMeetingRepositoryImpl());

        VPanelObserver<MeetingInfo> observer = new VPanelObserver<MeetingInfo>() {
            @Override
            public void onNext(MeetingInfo data) {
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(data.getMeetingServerIp());
                // Integer.valueOf throws on a non-numeric port string before any session field is
                // written.
                netAddressInfo.setPort(Integer.valueOf(data.getMeetingServerPort()));

                MeetingSessionManager.getInstance().meetingId = data.getMeetingId();
                MeetingSessionManager.getInstance().zegoRoomId = data.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = data.getMeetingSysId();
                // Global and MeetingSessionManager are process-wide, so these writes replace any
                // earlier meeting's values; they are all set before the events below are posted.
                Global.netAddressInfo = netAddressInfo;

                Global.sessionToken = data.getIdentity();
                MeetingSessionManager.getInstance().free = data.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = data.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = data.getLimit();
                MeetingSessionManager.getInstance().spec = data.getSpec();

                MeetingSessionManager.getInstance().setVideoMeetingId(data.getVideoMeetingId());
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(false, false, false);
                joinMeetingVideoState.setHost(false);
                // The join event carries a state built with three false flags and host set to
                // false.
                UIEvent joinMeetingFromWeb = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
                EventBus.getDefault().post(joinMeetingFromWeb);
                // Opened by an action string, so it resolves through the manifest's intent
                // filters, not a class reference.
                Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
                context.startActivity(intent);
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                // The loading indicator is dismissed before the callback runs, so the callback may
                // show its own UI.
                LoadingUtil.dismissLoading();
                if (callback != null) {
                    String errorMessage = throwable.getErrorMessage(context);
                    callback.onFailure(errorMessage);
                }
                ErrorCode errorCode = throwable.getErrorCode();
                // Errors without a code stop after the callback.
                if (errorCode == null) {
                    return;
                }
                switch (errorCode) {
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCESS_TOKEN_INVALID:
                        // For token errors the session is cleared first, then the login screen is
                        // started with FLAG_ACTIVITY_NEW_TASK so a non-activity context can launch
                        // it.
                        VPanelLoginSession.logout(context);
                        Intent intent = new Intent(context, SettingsLoginDialogV2ByPwd.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
            }
        };
        interactor.execute(parameter, observer);
    }

    /**
     * Returns null when the URI has no meetingId parameter.
     */
    public static String getMeetingIdParam(Uri uri) {
        return uri.getQueryParameter(QUERY_MEETING_ID_KEY);
    }

    /**
     * Returns null when the URI has no pwd parameter.
     */
    public static String getPwdParam(Uri uri) {
        return uri.getQueryParameter(QUERY_PWD_KEY);
    }

    /**
     * Null or empty parts return false; otherwise all three must match ignoring case, e.g. host
     * "MEETING.EXAMPLE", scheme "VPanel" and path "/joinmeeting" pass, but a path with a trailing
     * slash does not.
     */
    public static boolean isInviteUri(String host, String scheme, String path) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(scheme) || TextUtils.isEmpty(path)) {
            return false;
        } else {
            return host.equalsIgnoreCase(DOMAIN)
                    && scheme.equalsIgnoreCase(SCHEME)
                    && path.equalsIgnoreCase(PATH);
        }
    }

    //开始入会

    /**
     * @param context  上下文
     * @param callback VIP 入会回调
     */
    public static void joinVipMeeting(final Context context, final JoinVIPMeetingParameter parameter,
                                      final OnInviteJoinMeetingCallback callback) {


        String s = "performJoinVIPMeeting: parameter = " + parameter.toString() + " , token = " + VPanelLoginSession.getAccessToken();
        // Same flow as joinMeeting but through the VIP repository; success is reported through
        // callback.onSuccess instead of starting an activity, and the host flag comes from the
        // server.
        JoinVipMeetingInteractorImpl interactor =
                new JoinVipMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new
                        JoinVIPMeetingRepositoryImpl());

        VPanelObserver<MeetingInfo> observer = new VPanelObserver<MeetingInfo>() {
            @Override
            public void onError(VPanelThrowable throwable) {
                throwable.printStackTrace();
                LoadingUtil.dismissLoading();
                if (callback != null) {
                    String errorMessage = throwable.getErrorMessage(context);
                    callback.onFailure(errorMessage);
                }
                ErrorCode errorCode = throwable.getErrorCode();
                if (errorCode == null) {
                    return;
                }
                switch (errorCode) {
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCESS_TOKEN_INVALID:
                        VPanelLoginSession.logout(context);
                        Intent intent = new Intent(context, SettingsLoginDialogV2ByPwd.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }

            }

            @Override
            public void onNext(MeetingInfo data) {
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(data.getMeetingServerIp());
                netAddressInfo.setPort(Integer.valueOf(data.getMeetingServerPort()));
                MeetingSessionManager.getInstance().meetingId = data.getMeetingId();
                MeetingSessionManager.getInstance().zegoRoomId = data.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = data.getMeetingSysId();
                Global.netAddressInfo = netAddressInfo;

                Global.sessionToken = data.getIdentity();
                MeetingSessionManager.getInstance().free = data.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = data.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = data.getLimit();
                MeetingSessionManager.getInstance().spec = data.getSpec();
                MeetingSessionManager.getInstance().setVideoMeetingId(data.getVideoMeetingId());
                // The meeting id is written both by direct field access above and through this
                // setter.
                MeetingSessionManager.getInstance().setMeetingId(data.getMeetingId());
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(false, false, false);
                // Unlike joinMeeting, the host flag here comes from the server response.
                joinMeetingVideoState.setHost(data.isHost());
                UIEvent joinMeetingFromWeb = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinMeetingVideoState);
                EventBus.getDefault().post(joinMeetingFromWeb);
                // onSuccess runs only after the join event has been posted.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
        interactor.execute(parameter, observer);
    }

    /**
     * Neither join method calls onStart; onFailure receives the localized error text.
     */
    public interface OnInviteJoinMeetingCallback {
        void onStart();

        void onSuccess();

        void onFailure(String failureMessage);
    }
}
