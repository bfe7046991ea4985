/*
 * Drives two meeting flows for a view implementing JoinFreeMeetingV3: creating and joining a new
 * meeting as host, and joining an existing meeting by ID as a guest. Each flow builds a parameter
 * object and runs an interactor made from an IOExecutor, a UIExecutor and a repository. In the
 * observer callbacks it copies the server's MeetingInfo into MeetingSessionManager and Global,
 * then posts HIDE_ALL_POP_UP_MENU followed by JOIN_MEETING_FROM_WEB on the default EventBus. Both
 * flows handle errors the same way: token and account codes wipe the stored login and call
 * onAuthFailed, and any other code shows a toast. The callbacks read the view field when they run,
 * so setView must have been called by then or view notifications are skipped.
 */
package com.drarerex.ralsalio.v3.presenter;

import android.content.Context;
import android.content.Intent;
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

public class JoinFreeMeetingPresenterV3 {
    /**
     * Holds the interactor of the latest joinMeeting call; each call replaces it, while
     * createAndJoinMeeting keeps its interactor in a local variable instead.
     */
    private JoinMeetingInteractorImpl interactor;
    /**
     * Target of the callbacks; when it is null, the callbacks still update the session but skip
     * onAuthFailed, onMeetingReady and, in joinMeeting, the history record.
     */
    private JoinFreeMeetingV3 view;

    public void setView(JoinFreeMeetingV3 view){
        this.view=view;
    }
    /**
     * Creates a meeting and joins it in the same request (autoJoin). onResult stores the
     * meeting IDs first. onNext then stores the server details and opens the board, which marks
     * this user as host.
     */
    public void createAndJoinMeeting(final Context context,boolean lock,boolean openCarmer){
        // A fresh interactor is built on every call, so two quick calls run two independent
        // requests that each update the same session state.
        AbstractInteractorV3<String, MeetingInfo, CreateMeetingParameter> interactorImpl=new CreateAndJoinMeetingInteractorImpl(new IOExecutor(),
                new UIExecutor(),new CreateVideoMeetingRepositoryImpl());
        CreateMeetingParameter parameter=new CreateMeetingParameter();
        // The same fixed string is sent as the meeting type by JoinMeetingPresenterV3.
        parameter.setMeetingName("vpanelMeeting");
        // The meeting is created with no password, which is why onResult clears the stored
        // session password.
        parameter.setPassword("");
        // The device name is sent even when empty, unlike joinMeeting, which only sets a non-empty
        // name.
        parameter.setDisplayName(DisplayNameUtil.getDeviceName(context));
        parameter.setAutoJoin(true);
        parameter.setVideoOn(openCarmer);
        // The lock flag is also passed on to openBoard, where it goes into the
        // JoinMeetingVideoState.
        parameter.setLocked(lock);
        interactorImpl.execute(parameter, new VPanel2RequestObserver<MeetingInfo, MeetingInfo>() {
            @Override
            public void onError(VPanelThrowable throwable) {
                throwable.printStackTrace();
                // Dismissed before the switch, so the loading indicator closes whichever branch
                // runs.
                LoadingUtil.dismissLoading();
                ErrorCode errorCode=throwable.getErrorCode();
                // The four token and account codes fall through to one shared branch that logs the
                // user out.
                switch (errorCode){
                    case ACCESS_TOKEN_INVALID:
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCOUNT_EXPIRED:
                    case ACCOUNT_UNACTIVATED:
                        // Clears the login both in memory and in the stored preferences under the
                        // same three keys, so neither copy keeps the rejected token.
                        VPanelLoginSession.setAccessToken("");
                        VPanelLoginSession.setUserId("");
                        SpUtil.putString3(context, "access_token", "");
                        SpUtil.putString3(context, "user_id", "");
                        SpUtil.putString3(context, "user_name", "");
                        if (view != null) {
                            view.onAuthFailed();
                        }
                        break;
                    default:
                        // Any other code only shows the throwable's localized message; the view is
                        // not notified.
                        ToastUtil.show(context, throwable.getErrorMessage(context));
                }
            }

            @Override
            public void onResult(MeetingInfo response) {
                // Runs before onNext, so the meeting ID and system ID are already set while the
                // join part is still pending.
                MeetingSessionManager.getInstance().setMeetingId(response.getMeetingId());
                MeetingSessionManager.getInstance().meetingSysId = response.getMeetingSysId();
                MeetingSessionManager.getInstance().meetingPassword = "";
            }

            @Override
            public void onNext(MeetingInfo response) {
                Logger4Board.getInstance().writeDebugLog("response join meeting success: " + response.toString());
                // Server address, token and room ID are stored here, after onResult has already
                // set the meeting and system IDs.
                MeetingSessionManager.getInstance().meetingServerIp = response.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingServerPort = response.getMeetingServerPort();
                MeetingSessionManager.getInstance().accessToken = response.getIdentity();
                MeetingSessionManager.getInstance().zegoRoomId = response.getZegoRoomId();
                // free, remainingSeconds, limit and spec are static fields, so they are shared by
                // every MeetingSessionManager reference and overwritten by each successful join.
                MeetingSessionManager.free = response.isFree();
                MeetingSessionManager.remainingSeconds = response.getRemainingSeconds();
                MeetingSessionManager.limit = response.getLimit();
                MeetingSessionManager.spec = response.getSpec();
                // openBoard reads the same response again to fill Global and then launches the
                // board.
                openBoard(context,response,openCarmer,lock);
            }
        });
    }
    /**
     * Joins an existing meeting by ID as a non-host; the board is opened through the
     * JOIN_MEETING_FROM_WEB event rather than by starting an activity here.
     */
    public void joinMeeting(final Context context, final String meetingId, final String password, final boolean openMic, final boolean openCarmer) {
        interactor = new JoinMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new JoinMeetingRepositoryImpl());
        JoinMeetingParameter parameter = new JoinMeetingParameter();
        parameter.setMeetingId(meetingId);
        parameter.setAudioOn(openCarmer);
        parameter.setVideoOn(openMic);
        String displayName = DisplayNameUtil.getDeviceName(context);
        // An empty or null device name leaves the display name unset on the parameter rather than
        // sending an empty string.
        if (!TextUtils.isEmpty(displayName)) {
            parameter.setDisplayName(displayName);
        }
        parameter.setPassword(password);

        // The password is stored before the request is sent, so it stays in the session even if
        // the join fails.
        MeetingSessionManager.getInstance().meetingPassword = password;

        interactor.execute(parameter, new VPanelObserver<MeetingInfo>() {

            @Override
            public void onNext(MeetingInfo response) {
                Logger4Board.getInstance().writeDebugLog("request join meeting success: " + response.toString());
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(response.getMeetingServerIp());
                // Integer.parseInt throws NumberFormatException for a null or non-numeric port,
                // and it runs before any session field below is written; for example, "8080"
                // becomes 8080.
                netAddressInfo.setPort(Integer.parseInt(response.getMeetingServerPort()));
                MeetingSessionManager.getInstance().setMeetingId(response.getMeetingId());
                MeetingSessionManager.getInstance().accessToken = response.getIdentity();
                MeetingSessionManager.getInstance().meetingServerIp = response.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingServerPort = response.getMeetingServerPort();
                MeetingSessionManager.getInstance().zegoRoomId = response.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = response.getMeetingSysId();
                // These static limit fields are the same ones createAndJoinMeeting writes, so the
                // last successful join of either flow wins.
                MeetingSessionManager.free = response.isFree();
                MeetingSessionManager.remainingSeconds = response.getRemainingSeconds();
                MeetingSessionManager.limit = response.getLimit();
                MeetingSessionManager.spec = response.getSpec();
                netAddressInfo.setHost(response.getMeetingServerIp());
                netAddressInfo.setPort(Integer.parseInt(response.getMeetingServerPort()));

                // Global receives the same address and token that openBoard sets in the create
                // flow.
                Global.netAddressInfo = netAddressInfo;
                Global.sessionToken = response.getIdentity();
                MeetingSessionManager.getInstance().setMeetingId(response.getMeetingId());

                MeetingSessionManager.getInstance().setVideoMeetingId(response.getVideoMeetingId());
                // The pop-up event is posted before the join event, in the same order as openBoard
                // and JoinMeetingPresenterV3.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                JoinMeetingVideoState state = new JoinMeetingVideoState(openCarmer, openMic, false);
                // setHost is static, so false here marks the user as a guest for whoever reads it
                // after this event, in contrast to openBoard's true.
                JoinMeetingVideoState.setHost(false);
                UIEvent uiEvent1 = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, state);
                EventBus.getDefault().post(uiEvent1);
                // With no view attached, neither onMeetingReady nor the history insert happens,
                // although the session and events above are already updated.
                if (view!=null){
                    view.onMeetingReady();
                    // remember the joined meeting in the local history
                    HistoryMeetingId h=new HistoryMeetingId();
                    h.setTime(System.currentTimeMillis());
                    // The ID is read back from MeetingSessionManager, which was set from the
                    // response just above, and the time is in epoch milliseconds.
                    h.setMeetingId(MeetingSessionManager.getInstance().meetingId);
                    // insertOrReplace lets rejoining a meeting overwrite a matching row instead of
                    // failing on a duplicate key.
                    GreenDaoManager.getInstance(context).getDaoSession().getHistoryMeetingIdDao().insertOrReplace(h);
                }
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                // Same handling as createAndJoinMeeting's onError, except that no stack trace is
                // printed.
                LoadingUtil.dismissLoading();
                ErrorCode errorCode=throwable.getErrorCode();
                switch (errorCode){
                    case ACCESS_TOKEN_INVALID:
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCOUNT_EXPIRED:
                    case ACCOUNT_UNACTIVATED:
                        VPanelLoginSession.setAccessToken("");
                        VPanelLoginSession.setUserId("");
                        SpUtil.putString3(context, "access_token", "");
                        SpUtil.putString3(context, "user_id", "");
                        SpUtil.putString3(context, "user_name", "");
                        if (view!=null){
                            view.onAuthFailed();
                        }
                        break;
                    default:
                        ToastUtil.show(context, throwable.getErrorMessage(context));
                }
            }

        });
    }
    /**
     * Called only from createAndJoinMeeting's onNext: it points Global at the meeting server,
     * starts the board activity by its implicit action, then posts the join events with the host
     * flag set.
     */
    private void openBoard(final Context context,MeetingInfo response,boolean openCarmer,boolean lock){
            NetAddressInfo netAddressInfo = new NetAddressInfo();
            netAddressInfo.setHost(response.getMeetingServerIp());
            // A non-numeric port makes parseInt throw here, before Global or the activity launch
            // is touched.
            netAddressInfo.setPort(Integer.parseInt(response.getMeetingServerPort()));
            Global.netAddressInfo = netAddressInfo;
            Global.sessionToken = response.getIdentity();
            // Meeting ID and system ID were already set in onResult; they are written again here
            // from the join response.
            MeetingSessionManager.getInstance().setMeetingId(response.getMeetingId());
            MeetingSessionManager.getInstance().meetingSysId = response.getMeetingSysId();

            MeetingSessionManager.getInstance().setVideoMeetingId(response.getVideoMeetingId());
            // The concatenation gives the action "ralsalio_en_phone.drarerex.com.board_activity",
            // which must match the board activity's intent filter.
            Intent inviteIntent = new Intent( "ralsalio_en_phone" + ".drarerex.com.board_activity");
            // The activity is started before the events below are posted.
            context.startActivity(inviteIntent);


            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
            JoinMeetingVideoState state = new JoinMeetingVideoState(openCarmer, lock, false);
            // Marks this user as host, since the same request created the meeting.
            JoinMeetingVideoState.setHost(true);
            UIEvent uiEvent = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, state);
            EventBus.getDefault().post(uiEvent);
    }

}
