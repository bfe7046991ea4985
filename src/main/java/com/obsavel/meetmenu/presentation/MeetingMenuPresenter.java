/*
 * Presenter for the in-meeting menu. It drives voice, video, locking, kicking and leaving a
 * meeting, and forwards most actions to the active RemoteClipManager or to CloudRoomController
 * only while MeetingSessionManager reports a meeting. It registers with the default EventBus when
 * constructed and reacts on the main thread to meeting, lock, network, phone, reconnect and UI
 * events. attachView must run before any view or context use. The flags audioEnabled,
 * voiceMeetingActive, voiceResumePending, wasTalking and videoOpened are shared across handlers to
 * carry voice and video state between events.
 */
package com.obsavel.meetmenu.presentation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.drarerex.ralsalio.eventbus.LockUnlockMeetingEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.eventbus.RemoteConnectEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.AbstractInteractorV3;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.event.CreateOrJoinMeetingEvent;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.ExitMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.KickMeetingMemberInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LockMeetingInteractorImpl;
import com.drarerex.ralsalio.network.parameters.ExitMeetingParameter;
import com.drarerex.ralsalio.network.parameters.KickMeetingMemberParameter;
import com.drarerex.ralsalio.network.parameters.LockMeetingParameter;
import com.drarerex.ralsalio.network.repository.ExitMeetingRepositoryImpl;
import com.drarerex.ralsalio.network.repository.KickMeetingMemberRepository;
import com.drarerex.ralsalio.network.repository.LockMeetingRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;
import com.drarerex.ralsalio_phone.event.PhoneStateEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.RingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.obsavel.meetmenu.R;
import com.obsavel.meetmenu.presentation.contract.MeetingMenuContract;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingMenuPresenter implements MeetingMenuContract.Presenter {

    private MeetingMenuContract.View view;
    public boolean audioEnabled;
    /**
     * This class only ever sets it to true. While it is true, createAudioRoom and onMenuShown
     * return early.
     */
    public boolean voiceResumePending;
    public boolean voiceMeetingActive;
    /**
     * Snapshot, taken when the network drops, of whether voice was enabled or active; it is read
     * again after a reconnect.
     */
    private boolean wasTalking;
    /**
     * Guards openVideo and closeVideo so repeated calls do nothing.
     */
    private boolean videoOpened;
    /**
     * Application context taken from the view in attachView. It is null until then, and stays null
     * if the view is not a Fragment.
     */
    private Context context;

    public MeetingMenuPresenter() {
        // From here on the @Subscribe handlers receive events, and those that touch view or
        // context need attachView to have run first.
        EventBus.getDefault().register(this);
    }

    private void resetVoiceUi() {
        refreshMeetingView();
        changeClientAudioConnection(false);
    }

    private void setAudioStatus(boolean isClickStart) {
        Logger4Board.getInstance().writeDebugLog("=====  changeMeetingAudioStatus  =====");
        // Does nothing outside a meeting. Inside one, the active clip manager is cast to
        // RemoteClipManager, so it must be of that type.
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).changeMeetingAudio(isClickStart);
        }
    }

    private String getStringRes(@StringRes int id) {
        return context.getResources().getString(id);
    }

    private boolean isLoggedIn() {
        // Logged in means a non-empty user id; lowercasing does not change whether it is empty.
        return !TextUtils.isEmpty(VPanelLoginSession.getUserId().toLowerCase());
    }

    private void resetFlags() {
        videoOpened = false;
        audioEnabled = false;
        voiceMeetingActive = false;
        wasTalking = false;
    }

    /**
     * Plays the connect tone, shows the menu, enables client audio and shows a toast, so it needs
     * the context set by attachView.
     */
    private void onVoiceMeetingJoined() {
        RingUtil.getInstance().playCallOk();

        view.showMenu();
        changeClientAudioConnection(true);

        Toast.makeText(context, getStringRes(R.string.join_voice_meeting), Toast.LENGTH_SHORT).show();
        Logger4Board.getInstance().writeDebugLog("==============#5:refreshUICallSucceed ==============");
    }
    private void refreshMeetingView() {
        view.closeMenu();
    }

    @Override
    public void lockMeeting(final boolean isLocked) {
        // Runs the lock request on the IO executor and delivers the result on the UI executor.
        // Success only logs.
        AbstractInteractorV3<String, Boolean, LockMeetingParameter> interactor = new LockMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new LockMeetingRepositoryImpl());
        LockMeetingParameter parameter = new LockMeetingParameter();
        parameter.setLocked(isLocked);
        interactor.execute(parameter, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable error) {
                // revertLockToggle flips the lock toggle back to the frame it had before the tap.
                view.revertLockToggle();
                view.showError(error);
            }

            @Override
            public void onNext(Boolean result) {
                Logger4Board.getInstance().writeDebugLog("change lock status succeed");
            }
        });
    }

    @Override
    public void onExitRequested() {
        if (!voiceMeetingActive) {
            if (audioEnabled) {
                voiceResumePending = true;
            }
            return;
        }

        RingUtil.getInstance().playCallOnOff();
        // Clearing the flag first makes a second call fall into the early branch. For example, a
        // network drop followed by a phone call does not replay the tone and toast.
        voiceMeetingActive = false;
        stopCloudRoom();

        view.closeMenu();
        changeClientAudioConnection(false);

        Toast.makeText(context, getStringRes(R.string.voice_meeing_end),
                Toast.LENGTH_SHORT).show();
        Logger4Board.getInstance().writeDebugLog("==============#6:语音会议结束==========");
    }

    @Override
    public void changeClientAudioConnection(boolean enabled) {
        // The value is emitted on the main thread, but observeOn moves the consumer to an IO
        // thread. The meeting check and the remote call therefore happen there, at delivery time.
        Observable.just(Boolean.valueOf(enabled)).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (MeetingSessionManager.getInstance().isInMeeting()) {
                            ((RemoteClipManager) Global.getActiveClipManager()).changeClientAudioConnection(aBoolean);
                        }
                    }
                });
    }

    /**
     * 退出会议
     */
    @Override
    public void exitMeeting(final boolean isRequestNetwork) {
        LogUtil.printVerbose("wj", ".MeetingMenuPresenter.exitMeeting");
        // Outside a meeting nothing happens, not even the voice teardown.
        if (!MeetingSessionManager.getInstance().isInMeeting()) {
            LogUtil.printVerbose("wj", ".MeetingMenuPresenter.exitMeeting return");
            return;
        }
        // Voice is torn down first, so the tone, menu close and toast happen before the session
        // state is reset.
        onExitRequested();

        view.dismissDialog();

        //关闭音频
        Global.getRemoteClipManager().changeClientAudioConnection(false);
        // Example: exitMeeting(true) inside a meeting sends the exit request and resets the
        // session in either callback, while exitMeeting(false) resets at once. Each of the three
        // reset paths posts EXITED_MEETING after the reset.
        if (isRequestNetwork && MeetingSessionManager.getInstance().isInMeeting()) {
            ExitMeetingParameter parameter = new ExitMeetingParameter();
            parameter.setMeetingId(MeetingSessionManager.getInstance().getMeetingId());
            new ExitMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new ExitMeetingRepositoryImpl()).execute(parameter, new VPanelObserver<String>() {
                @Override
                public void onError(VPanelThrowable error) {
                    // Even when the request fails, the local session is reset and the exit is
                    // announced, so the client leaves either way.
                    Logger4Board.getInstance().writeDebugLog(error.getErrorMessage(context));

                    view.showError(error);
                    MeetingSessionManager.getInstance().reset();
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.EXITED_MEETING));
                }

                @Override
                public void onNext(String s) {
                    Logger4Board.getInstance().writeDebugLog(s);
                    MeetingSessionManager.getInstance().reset();
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.EXITED_MEETING));
                }
            });
        } else {
            MeetingSessionManager.getInstance().reset();
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.EXITED_MEETING));
        }
    }

    @Override
    public void openVideo(boolean isRequestNetwork) {
        // videoOpened is set before opening, so a second call is a no-op. With isRequestNetwork
        // the remote side is also told the video is on.
        if (videoOpened) {
            return;
        }
        videoOpened = true;
        CloudRoomController.getInstance().openVideo(VPanelLoginSession.getUserId());
        if (isRequestNetwork) {
            changeVideoState(VPanelLoginSession.getUserId(), true);
        }
    }

    @Override
    public void changeVideoState(String userId, boolean enabled) {
        // Ignored outside a meeting. This check matters because openVideo and closeVideo call here
        // without one of their own.
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).changeVideoState(userId, enabled);
        }
    }

    @Override
    public void changeRole(String userId, int role) {
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).changeRole(userId, role);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCreateOrJoinMeetingEvent(CreateOrJoinMeetingEvent e) {
        // The mic icon is set only when voice is neither enabled nor active. For a created meeting
        // the mic shows on if the own session's role equals 3 or screen sharing is on; joining
        // always shows it off.
        if (!audioEnabled && !voiceMeetingActive) {
            if (e.getCreated()) {
                if (MeetingSessionManager.getInstance().getSelfSession().role == 3) {
                    view.setMicState(true);
                } else if (MeetingSessionManager.getInstance().screenSharing) {
                    view.setMicState(true);
                } else {
                    view.setMicState(false);
                }
            } else {
                view.setMicState(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLockMeetingOrUnlock(LockUnlockMeetingEvent e) {
        // Lock changes arriving by event reuse lockMeeting, so a failure reverts the toggle in the
        // same way.
        lockMeeting(e.isLocked());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkStateChanged(NetWorkStateChangedEvent e) {
        switch (e.getNetState()) {
            case TYPE_NONE_CONNECTED:
                // wasTalking is captured before onExitRequested clears voiceMeetingActive;
                // otherwise an active voice meeting would not be recorded.
                wasTalking = audioEnabled || voiceMeetingActive;
                if (audioEnabled) {
                    voiceResumePending = true;
                }
                if (voiceMeetingActive) {
                    onExitRequested();
                }
                // Whatever the voice state was, the mic is shown off and a retry toast appears.
                // Other network states are ignored.
                view.setMicState(false);
                ToastUtil.showToast(context, context.getString(R.string.no_network_connected_retring));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePhoneStateChanged(PhoneStateEvent e) {
        // A phone call ends the voice meeting through the same path as a user exit.
        if (e.isInCall()) {
            onExitRequested();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRemoteConnectEvent(RemoteConnectEvent e) {
        switch(e.getMsgType()) {
            case RECONNECT_SUCCEED:
                // After a successful reconnect the mic is shown on again.
                view.setMicState(true);
                if (wasTalking) {
                    if (audioEnabled) {
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void kickMember(String userId) {
        // Kicks the user from the current meeting id. Success is silent, and only errors reach the
        // view.
        KickMeetingMemberParameter parameter = new KickMeetingMemberParameter();
        parameter.setMeetingId(MeetingSessionManager.getInstance().getMeetingId());
        parameter.setUserId(userId);
        new KickMeetingMemberInteractorImpl(new IOExecutor(), new UIExecutor(), new KickMeetingMemberRepository()).execute(parameter, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable error) {
                view.showError(error);
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }
        });
    }

    @Override
    public void createAudioRoom() {
        // createAudioRoom and onMenuShown call each other on opposite screenSharing values, so
        // while that flag holds each hands off at most once. During sharing this ends in the
        // ringtone; otherwise it ends in the meeting-audio request.
        if (MeetingSessionManager.getInstance().screenSharing) {
            onMenuShown();
            return;
        }

        if (!MeetingSessionManager.getInstance().isInMeeting()) {
            return;
        }

        // No audio request is made while a voice resume is pending.
        if (voiceResumePending) {
            //等待语音会议恢复时不处理
            return;
        }

        Logger4Board.getInstance().writeDebugLog("==============#1: createAudioRoom====================");
        setAudioStatus(true);
    }

    @Override
    public void muteSpeaker() {
        CloudRoomController.getInstance().setSpeakerMute(true);
    }

    @Override
    public void unmuteSpeaker() {
        CloudRoomController.getInstance().setSpeakerMute(false);
    }

    @Override
    public void closeVideo(boolean isRequestNetwork) {
        // Mirror of openVideo: it returns unless video is open, then clears the flag before
        // closing.
        if (!videoOpened) {
            return;
        }
        videoOpened = false;
        CloudRoomController.getInstance().closeVideo(VPanelLoginSession.getUserId());

        if (isRequestNetwork) {
            changeVideoState(VPanelLoginSession.getUserId(), false);
        }

    }

    @Override
    public void onMenuShown() {
        if (!MeetingSessionManager.getInstance().screenSharing) {
            createAudioRoom();
            return;
        }

        if (!MeetingSessionManager.getInstance().isInMeeting()) {
            return;
        }

        if (voiceResumePending) {
            return;
        }

        RingUtil.getInstance().playRingtone();
    }

    @Override
    public void attachView(MeetingMenuContract.View view) {
        this.view = view;
        // Context and ringtone setup happen only for Fragment views, and the fragment must be
        // attached for getContext to return a context. The toasts and resource lookups depend on
        // this context.
        if (view instanceof Fragment) {
            context = ((Fragment) view).getContext().getApplicationContext();
            RingUtil.getInstance().init(context);
        }
    }

    public void stopCloudRoom() {
        // Exits the cloud room and clears the audio and voice flags, but leaves videoOpened and
        // voiceResumePending unchanged.
        CloudRoomController.getInstance().exitMeeting();
        audioEnabled = false;
        voiceMeetingActive = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent e) {
        // Only TO_EXIT_MEETING is handled, as an exit that also sends the network request.
        switch (e.getType()) {
            case TO_EXIT_MEETING:
                exitMeeting(true);
                break;
            default:
                break;
        }
    }

}
