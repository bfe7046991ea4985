package com.drarerex.ralsalio.model;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.newUser;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.next;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.post;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.signIn;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.unique;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.airbnb.lottie.LottieAnimationView;

import com.brivanex.ralsalio_phone.MainActivity;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.drarerex.ralsalio.bean.video.VideoInfo;
import com.drarerex.ralsalio.grade.ScoreDialog;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.meetingmenu.MeetingMemberDisplay;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.screenShare.ScreenShareFragment;
import com.drarerex.ralsalio.service.ScreenSharingFloatService;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.v3.activity.MemberListActivity2;
import com.drarerex.ralsalio.v3.activity.WaitingRoomEnableActivity;
import com.drarerex.ralsalio.v3.fragment.MemberFragment;
import com.drarerex.ralsalio.v3.fragment.WaitingFragment;
import com.drarerex.ralsalio.v3.fragment.WaitingRoomFragment;
import com.drarerex.ralsalio.video.custom.VideoItemView;
import com.drarerex.ralsalio.yyy.CloudRoomController;
import com.drarerex.ralsalio.yyy.VideoSDKHelper;
import com.drarerex.ralsalio_en_phone.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrito.datalayer.net.NetAddressInfo;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;
import com.lorrito.datalayer.potocol.op.RenderClientDecodeHandlerImpl;
import com.obsavel.meetmenu.ui.MeetingMenuControllerFragment;
import com.obsavel.meetmenu.ui.adapter.MeetingListAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * In a meeting on the replacement servers, two clients: the app (its board screen, as a join leaves
 * it) and another user's client driven here (MeetingPeer). Video pages, tool bar, members and the
 * waiting room, screen share, the floating meeting menu and the rating afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class InMeetingTest {

    private MeetingPeer peer;
    private ActivityController<MainActivity> board;
    private String meetingId;
    private String appUser;
    private String peerUser;

    @After
    public void leave() throws Exception {
        if (peer != null) {
            peer.close();
        }
        // leaving closes the app's meeting connection; the next test starts once its decoder has
        // handed on its last message, so nothing of this meeting reaches the next one's pages
        MeetingSessionManager.getInstance().reset();
        Field field = RemoteClipManagerImpl2.class.getDeclaredField("decodeHandler");
        field.setAccessible(true);
        RenderClientDecodeHandlerImpl decoder = (RenderClientDecodeHandlerImpl) field.get(Global.getRemoteClipManager());
        waitFor(() -> decoder == null || !decoder.isRunning() && !decoder.isStopRequested());
        if (board != null) {
            board.destroy();
        }
        MeetingSessionManager.getInstance().waitingRoomEnabled = false;
        VPanelLoginSession.reset();
        // the next test signs in as another user
        VideoSDKHelper.getInstance().logout();
        Global.getActiveClipManager().clearAllClips();
        // events still queued for the main thread are delivered, or the next test's never are
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void videoPagesShowTheOtherMemberWithTheirMicAndCamera() throws Exception {
        hostInApp();
        peerJoins();
        waitFor(() -> tile(peerUser) != null);
        String joined = board.get().getString(R.string.member_joined_hint, peerUser + " name");
        String left = board.get().getString(R.string.member_exited_hint, peerUser + " name");
        waitFor(() -> ShadowToast.showedToast(joined));
        assertTrue(CloudroomVideoMeeting.getInstance().isUserInMeeting(appUser));
        peer.send(MeetingProtocolBuilder.buildChangeAudioState(peerUser, true));
        waitFor(() -> tile(peerUser).isMicOpen() && !tile(peerUser).isCameraOpen());
        peer.send(MeetingProtocolBuilder.buildChangeVideoState(peerUser, true));
        waitFor(() -> tile(peerUser).isCameraOpen());
        assertFalse(ShadowToast.showedToast(left));
        // the other app's video SDK leaves first, then its meeting connection
        peer.leaveVideo();
        waitFor(() -> !CloudroomVideoMeeting.getInstance().isUserInMeeting(peerUser));
        peer.close();
        waitFor(() -> tile(peerUser) == null && ShadowToast.showedToast(left));
    }

    @Test
    public void theJoinAndLeaveSoundsPlayWithACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // the sounds' volume is formatted and read back: "0,47" here
        Locale.setDefault(Locale.GERMANY);
        try {
            hostInApp();
            peerJoins();
            waitFor(() -> tile(peerUser) != null);
            waitFor(() -> ShadowToast.showedToast(board.get().getString(R.string.member_joined_hint, peerUser + " name")));
            peer.leaveVideo();
            waitFor(() -> !CloudroomVideoMeeting.getInstance().isUserInMeeting(peerUser));
            peer.close();
            waitFor(() -> tile(peerUser) == null && ShadowToast.showedToast(board.get().getString(R.string.member_exited_hint, peerUser + " name")));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void toolbarMicAndCameraEachSendTheirOwnStateAndOpenTheDevice() throws Exception {
        hostInApp();
        peerJoins();
        click(R.id.iv_speaker);
        peer.await(UpdateMeetingStatusProtocol.class, s -> session(s, appUser).IsAudioOn2 == 1 && session(s, appUser).IsVideoOn2 == 0);
        waitFor(() -> CloudroomVideoMeeting.getInstance().getAudioStatus(appUser) == ASTATUS.AOPEN);
        click(R.id.iv_meeting_camera);
        peer.await(UpdateMeetingStatusProtocol.class, s -> session(s, appUser).IsVideoOn2 == 1 && session(s, appUser).IsAudioOn2 == 1);
        waitFor(() -> CloudRoomController.getInstance().getUsrVideoId(appUser).videoID > 0 || android.hardware.Camera.getNumberOfCameras() == 0);
    }

    @Test
    public void theMicOnTheOwnMemberRowOpensItAtOnce() throws Exception {
        hostInApp();
        click(R.id.iv_meeting_member);
        MemberFragment memberFragment = fragment(next(MemberListActivity2.class), MemberFragment.class);
        row(memberFragment.getView().findViewById(R.id.recycler_view), appUser).findViewById(R.id.iv_mic).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(JoinMeetingVideoState.isMicOpen());
        waitFor(() -> CloudroomVideoMeeting.getInstance().getAudioStatus(appUser) == ASTATUS.AOPEN);
    }

    @Test
    public void toolbarVolumeMutesAndRestoresSwitchesCameraAndHidesItself() throws Exception {
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        hostInApp();
        click(R.id.iv_volume_controller);
        View mute = board.get().findViewById(R.id.iv_volume_controller_indicator);
        mute.performClick();
        assertTrue(CloudroomVideoMeeting.getInstance().getSpeakerMute());
        mute.performClick();
        assertFalse(CloudroomVideoMeeting.getInstance().getSpeakerMute());
        assertEquals(125, CloudroomVideoMeeting.getInstance().getSpeakerVolume());
        click(R.id.iv_volume_controller);

        click(R.id.iv_meeting_camera);
        waitFor(() -> JoinMeetingVideoState.isVideoOpen());
        short camera = CloudroomVideoMeeting.getInstance().getDefaultVideo(appUser);
        click(R.id.iv_meeting_camera_switch);
        waitFor(() -> CloudroomVideoMeeting.getInstance().getDefaultVideo(appUser) == 3 - camera);

        // five seconds without a tap slide the tool bar up
        Thread.sleep(5500);
        waitFor(() -> true);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(board.get().findViewById(R.id.fl_tool_bar).getTranslationY() < 0);
    }

    @Test
    public void hostInvitesByCopyAndShareThenRemovesTheGuest() throws Exception {
        hostInApp();
        peerJoins();
        click(R.id.iv_meeting_member);
        MemberListActivity2 members = next(MemberListActivity2.class);
        MemberFragment memberFragment = fragment(members, MemberFragment.class);
        memberFragment.getView().findViewById(R.id.btn_invite).performClick();
        memberFragment.getView().findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) members.getSystemService(Context.CLIPBOARD_SERVICE);
        waitFor(() -> clipboard.hasPrimaryClip());
        String code = MeetingSessionManager.getInstance().getRoomToken();
        assertFalse(code.isEmpty());
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(code));
        memberFragment.getView().findViewById(R.id.btn_invite).performClick();
        memberFragment.getView().findViewById(R.id.tv_share_link).performClick();
        Intent share = com.drarerex.ralsalio.v3.activity.MeetingTestSupport.nextStarted(i -> Intent.ACTION_SEND.equals(i.getAction()));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        confirmRowMenu(memberFragment, peerUser, R.id.btn_drop_down_remove);
        assertEquals(9, peer.await(CloseProtocol.class, c -> true).reason);
    }

    @Test
    public void hostTurnsOffAMembersCameraInTheListAndItsIconShowsOff() throws Exception {
        hostInApp();
        peerJoins();
        peer.send(MeetingProtocolBuilder.buildChangeVideoState(peerUser, true));
        waitFor(() -> tile(peerUser) != null && tile(peerUser).isCameraOpen());
        click(R.id.iv_meeting_member);
        MemberFragment memberFragment = fragment(next(MemberListActivity2.class), MemberFragment.class);
        ImageView camera = row(memberFragment.getView().findViewById(R.id.recycler_view), peerUser).findViewById(R.id.iv_meeting_camera);
        camera.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.list_camera_off, Shadows.shadowOf(camera.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void hostTapsAMembersMicInTheListTwiceAndItIsOnAgain() throws Exception {
        hostInApp();
        peerJoins();
        peer.send(MeetingProtocolBuilder.buildChangeAudioState(peerUser, true));
        waitFor(() -> tile(peerUser) != null && tile(peerUser).isMicOpen());
        click(R.id.iv_meeting_member);
        MemberFragment memberFragment = fragment(next(MemberListActivity2.class), MemberFragment.class);
        View mic = row(memberFragment.getView().findViewById(R.id.recycler_view), peerUser).findViewById(R.id.iv_mic);
        mic.performClick();
        ShadowLooper.idleMainLooper();
        // the second tap comes past the 700 ms throttle, before the list has rebound the row with the server's update for the first
        Thread.sleep(800);
        peer.received.clear();
        mic.performClick();
        ShadowLooper.idleMainLooper();
        peer.await(UpdateMeetingStatusProtocol.class, s -> session(s, peerUser).IsAudioOn2 == 1);
    }

    @Test
    public void hostDeniesAGuestWaitingToEnter() throws Exception {
        hostInApp();
        Global.getRemoteClipManager().changeWaitingRoomState(true);
        waitFor(() -> MeetingSessionManager.getInstance().waitingRoomEnabled);
        peerUser = unique("guest");
        peer = new MeetingPeer(join(newUser(peerUser)).get("identity").getAsString());
        peer.await(InWaitingRoomProtocol.class, p -> true);
        waitFor(() -> MeetingSessionManager.getInstance().waitingRoomSessions.length == 1);
        click(R.id.iv_meeting_member);
        MemberListActivity2 members = next(MemberListActivity2.class);
        ((androidx.viewpager2.widget.ViewPager2) members.findViewById(R.id.vp_container)).setCurrentItem(1, false);
        fragment(members, WaitingRoomFragment.class).getView().findViewById(R.id.btn_remove_all).performClick();
        assertEquals(9, peer.await(CloseProtocol.class, c -> true).reason);
        waitFor(() -> MeetingSessionManager.getInstance().waitingRoomSessions.length == 0);
    }

    @Test
    public void hostHangsUpAndClosesTheMeetingForBothThenRatesIt() throws Exception {
        hostInApp();
        peerJoins();
        click(R.id.iv_call);
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_close).performClick();
        assertEquals(13, peer.await(CloseProtocol.class, c -> true).reason);
        ScoreDialog score = com.drarerex.ralsalio.v3.activity.MeetingTestSupport.dialog(board.get(), ScoreDialog.class);
        ((EditText) score.getView().findViewById(R.id.et_comment)).setText("clear sound");
        score.getView().findViewById(R.id.btn_confirm).performClick();
        String sysId = MeetingSessionManager.getInstance().meetingSysId;
        waitFor(() -> get("stub/scores?meetingSysId=" + sysId).contains("clear sound"));
        // a second after the reply the rating closes
        waitFor(() -> !score.isAdded());
    }

    @Test
    public void emptyRatingJustCloses() throws Exception {
        hostInApp();
        click(R.id.iv_call);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        ScoreDialog score = com.drarerex.ralsalio.v3.activity.MeetingTestSupport.dialog(board.get(), ScoreDialog.class);
        score.getView().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> score.getDialog() == null || !score.isAdded());
    }

    @Test
    public void hostMovesTheGuestToTheWaitingRoomAdmitsThemDeniesAnotherMutesAllAndHandsOver() throws Exception {
        hostInApp();
        peerJoins();
        waitFor(() -> MeetingSessionManager.getInstance().sessions.length == 2);
        click(R.id.iv_meeting_member);
        MemberListActivity2 members = next(MemberListActivity2.class);
        MemberFragment memberFragment = fragment(members, MemberFragment.class);
        memberFragment.getView().findViewById(R.id.btn_mute_all).performClick();
        peer.await(UpdateMeetingStatusProtocol.class, s -> session(s, peerUser).IsMuted == 1);

        // the waiting room is switched on in the settings, then the guest is moved there
        members.findViewById(R.id.ib_member_setting).performClick();
        next(WaitingRoomEnableActivity.class).findViewById(R.id.ll_switch).performClick();
        peer.await(UpdateMeetingStatusProtocol.class, s -> s.EnableWaitingRoom != 0);
        confirmRowMenu(memberFragment, peerUser, R.id.btn_drop_down_set_to_waiting_room);
        peer.await(InWaitingRoomProtocol.class, p -> true);
        // another guest waits to enter; on the waiting tab the other is denied on its row, then the guest admitted with all
        String otherUser = unique("guest");
        MeetingPeer other = new MeetingPeer(join(newUser(otherUser)).get("identity").getAsString());
        waitFor(() -> MeetingSessionManager.getInstance().waitingRoomSessions.length == 2);
        click(R.id.iv_meeting_member);
        MemberListActivity2 again = next(MemberListActivity2.class);
        ((androidx.viewpager2.widget.ViewPager2) again.findViewById(R.id.vp_container)).setCurrentItem(1, false);
        WaitingRoomFragment waitingRoom = fragment(again, WaitingRoomFragment.class);
        View waitingRow = row(waitingRoom.getView().findViewById(R.id.recycler_view), otherUser);
        assertEquals(View.GONE, waitingRow.findViewById(R.id.tv_chair_man).getVisibility());
        waitingRow.findViewById(R.id.btn_remove_out).performClick();
        assertEquals(9, other.await(CloseProtocol.class, c -> true).reason);
        other.close();
        waitFor(() -> MeetingSessionManager.getInstance().waitingRoomSessions.length == 1);
        waitingRoom.getView().findViewById(R.id.btn_add_all).performClick();
        waitFor(() -> peer.received.stream().filter(InitializeProtocol.class::isInstance).count() == 2);
        memberFragment = fragment(again, MemberFragment.class);

        confirmRowMenu(memberFragment, peerUser, R.id.btn_drop_down_set_host);
        peer.await(UpdateMeetingStatusProtocol.class, s -> session(s, peerUser).role == 3 && session(s, appUser).role != 3);
    }

    @Test
    public void aGuestWaitsUntilTheHostAdmitsThem() throws Exception {
        String hostToken = newUser(peerUser = unique("host"));
        meetingId = result(post("vboard/security/createVideoMeeting", hostToken, "name", "Waiting", "password", "")).get("meetingId").getAsString();
        peer = new MeetingPeer(join(hostToken).get("identity").getAsString());
        peer.await(InitializeProtocol.class, p -> true);
        peer.send(MeetingProtocolBuilder.buildChangeWaitingRoomState(true));
        peer.await(UpdateMeetingStatusProtocol.class, s -> s.EnableWaitingRoom != 0);

        appUser = unique("guest");
        openBoard(join(signIn(appUser)), false);
        waitFor(() -> board.get().getSupportFragmentManager().findFragmentByTag("WaitingFragment") != null);
        WaitingFragment waiting = (WaitingFragment) board.get().getSupportFragmentManager().findFragmentByTag("WaitingFragment");
        waitFor(() -> waiting.getView() != null);
        assertEquals(meetingId, ((TextView) waiting.getView().findViewById(R.id.tv_meeting_id)).getText().toString());

        peer.send(MeetingProtocolBuilder.buildAdmit(Collections.singletonList(appUser)));
        waitFor(() -> board.get().getSupportFragmentManager().findFragmentByTag("WaitingFragment") == null);
        waitFor(() -> CloudroomVideoMeeting.getInstance().isUserInMeeting(appUser));

        // hang up as a guest: the app leaves, the meeting goes on
        click(R.id.iv_call);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        peer.await(UpdateMeetingStatusProtocol.class, s -> s.sessions.length == 1 && session(s, peerUser).role == 3);
        waitFor(() -> !MeetingSessionManager.getInstance().isInMeeting());
    }

    @Test
    public void aScreenShareShowsOnTheOtherSideAndStops() throws Exception {
        hostInApp();
        peerJoins();
        // the other member shares: the app watches it with the sharer's name
        peer.send(MeetingProtocolBuilder.buildStartShare());
        waitFor(() -> shareFragment() != null && shareFragment().getView() != null);
        TextView tip = shareFragment().getView().findViewById(R.id.tv_left_bottom_tip);
        assertTrue(tip.getText().toString(), tip.getText().toString().contains(peerUser));
        shareFragment().getView().findViewById(R.id.rv_show_meeting_list_btn).performClick();
        peer.send(MeetingProtocolBuilder.buildStopShare());
        waitFor(() -> shareFragment() == null);

        // the app shares from the tool bar: the other side sees it, the stop button floats
        click(R.id.iv_meeting_screen_sharing);
        peer.await(UpdateMeetingStatusProtocol.class, s -> appUser.equalsIgnoreCase(s.screenShareSessionID));
        Intent service;
        do {
            service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service != null && !ScreenSharingFloatService.class.getName().equals(service.getComponent().getClassName()));
        assertNotNull(service);
        peer.received.clear();
        // past the button's 2 s throttle
        Thread.sleep(3000);
        click(R.id.iv_meeting_screen_sharing);
        peer.await(UpdateMeetingStatusProtocol.class, s -> "".equals(s.screenShareSessionID) && session(s, appUser) != null);
        waitFor(() -> !Global.isVideoEnabled());
    }

    @Test
    public void aMemberWhoSharesStopsAndSharesAgainIsShownAgain() throws Exception {
        hostInApp();
        peerJoins();
        peer.send(MeetingProtocolBuilder.buildStartShare());
        waitFor(() -> shareFragment() != null && shareFragment().getView() != null);
        peer.send(MeetingProtocolBuilder.buildStopShare());
        waitFor(() -> shareFragment() == null);
        // the same member shares a second time: the app watches it again, with the sharer's name
        peer.send(MeetingProtocolBuilder.buildStartShare());
        waitFor(() -> shareFragment() != null && shareFragment().getView() != null);
        TextView tip = shareFragment().getView().findViewById(R.id.tv_left_bottom_tip);
        assertTrue(tip.getText().toString(), tip.getText().toString().contains(peerUser));
    }

    @Test
    public void theShareListShowsAMemberWhoJoinsAsAnotherLeaves() throws Exception {
        hostInApp();
        peerJoins();
        peer.send(MeetingProtocolBuilder.buildStartShare());
        waitFor(() -> shareFragment() != null && shareFragment().getView() != null);
        // a third member joins and the list is scrolled down to them
        MeetingPeer leaving = new MeetingPeer(join(newUser(unique("guest"))).get("identity").getAsString());
        RecyclerView list = shareFragment().getView().findViewById(R.id.rc_meeting_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // they leave and another joins before the main thread takes the updates, so the count stays
        leaving.close();
        String joined = unique("guest");
        MeetingPeer joining = new MeetingPeer(join(newUser(joined)).get("identity").getAsString());
        for (int i = 0; i < 750 && (MeetingSessionManager.getInstance().sessions.length != 3
                || !joined.equals(MeetingSessionManager.getInstance().sessions[2].sessionId)); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        VideoItemView item = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.video_item_view);
        assertEquals(joined, item.getStreamId());
        joining.close();
    }

    @Test
    public void meetingMenuCountsTheMembersAndLocksTheMeeting() throws Exception {
        hostInApp();
        peerJoins();
        MeetingMenuControllerFragment menu = (MeetingMenuControllerFragment) board.get().getSupportFragmentManager()
                .findFragmentByTag(MeetingMenuControllerFragment.TAG_MEETING_MENU);
        waitFor(() -> "2".equals(((TextView) menu.getView().findViewById(R.id.tv_meeting_count)).getText().toString()));
        // the lock toggle's animation ends in lockMeeting: locked at its middle frame, unlocked at its end
        LottieAnimationView toggle = menu.getView().findViewById(R.id.lav_lav_toggle_voice);
        waitFor(() -> toggle.getComposition() != null);
        toggle.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        peer.await(UpdateMeetingStatusProtocol.class, s -> s.isLocked != 0);
        waitFor(() -> MeetingSessionManager.getInstance().locked);
        toggle.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> !MeetingSessionManager.getInstance().locked);

        // the menu's exit leaves the meeting with exitMeeting
        menu.getView().findViewById(R.id.iv_exit_meeting).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !MeetingSessionManager.getInstance().isInMeeting());
        peer.await(UpdateMeetingStatusProtocol.class, s -> s.sessions.length == 1);
    }

    @Test
    public void meetingMenuRemovesTheGuest() throws Exception {
        hostInApp();
        peerJoins();
        menuRow(peerUser).findViewById(R.id.iv_member_remove).performClick();
        assertEquals(9, peer.await(CloseProtocol.class, c -> true).reason);
    }

    @Test
    public void meetingMenuHandsTheHostOver() throws Exception {
        hostInApp();
        peerJoins();
        menuRow(peerUser).findViewById(R.id.lav_admin_icon).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        peer.await(UpdateMeetingStatusProtocol.class, s -> session(s, peerUser).role == 3);
        waitFor(() -> !MeetingSessionManager.getInstance().isHost());
    }

    @Test
    public void meetingMenuUnmutesAMutedGuest() throws Exception {
        hostInApp();
        peerJoins();
        peer.send(MeetingProtocolBuilder.buildChangeAudioState(peerUser, true));
        Global.getRemoteClipManager().muteAll();
        RecyclerView rows = (RecyclerView) menuRow(peerUser).getParent();
        waitFor(() -> R.drawable.meeting_menu_mic_off == Shadows.shadowOf(((ImageView) row(rows, peerUser).findViewById(R.id.iv_member_mute)).getDrawable()).getCreatedFromResId());
        View row = row(rows, peerUser);
        Field members = MeetingListAdapter.class.getDeclaredField("members");
        members.setAccessible(true);
        MeetingMemberDisplay guest = ((List<MeetingMemberDisplay>) members.get(rows.getAdapter())).get(rows.getChildAdapterPosition(row));
        row.findViewById(R.id.iv_member_mute).performClick();
        waitFor(() -> !guest.muteOn);
    }

    @Test
    public void hostDrawsInTheBoardsMiddleAndTheMenuStillFolds() throws Exception {
        hostInApp();
        peerJoins();
        View menu = board.get().getSupportFragmentManager().findFragmentByTag(MeetingMenuControllerFragment.TAG_MEETING_MENU).getView();
        waitFor(() -> "2".equals(((TextView) menu.findViewById(R.id.tv_meeting_count)).getText().toString()));
        // in the middle and the lower part of the board, as a finger would
        List<Stroke> strokes = Global.getActiveClipManager().getActiveClip().getStrokes();
        for (int y : new int[]{150, 250, 330}) {
            int count = strokes.size() + 1;
            touch(MotionEvent.ACTION_DOWN, 60, y);
            touch(MotionEvent.ACTION_MOVE, 130, y + 20);
            touch(MotionEvent.ACTION_UP, 200, y + 40);
            waitFor(() -> strokes.size() == count);
            String id = strokes.get(count - 1).getId();
            peer.await(AddRemoveStrokeProtocol.class, p -> p.addStrokes.length > 0 && p.addStrokes[0].id.toString().equals(id));
        }
        // the menu's toggles still fold and unfold its row and its member list
        View row = menu.findViewById(R.id.ll_menu_layout);
        View members = menu.findViewById(R.id.ml_member_list);
        for (int visibility : new int[]{View.INVISIBLE, View.VISIBLE}) {
            tap(menu.findViewById(R.id.iv_fold));
            waitFor(() -> row.getVisibility() == visibility);
        }
        for (int visibility : new int[]{View.VISIBLE, View.INVISIBLE}) {
            tap(menu.findViewById(R.id.ll_toggle_members));
            waitFor(() -> members.getVisibility() == visibility);
        }
    }

    @Test
    public void aJoinAfterTheBoardClosedLeavesTheMeetingBeforeAndShowsTheNewOne() throws Exception {
        hostInApp();
        peerJoins();
        // back closes the board; the app stays in the meeting until the next join
        board.get().onBackPressed();
        board.pause().stop().destroy();
        meetingId = result(post("vboard/security/createVideoMeeting", VPanelLoginSession.getAccessToken(), "name", "Next", "password", "")).get("meetingId").getAsString();
        openBoard(join(VPanelLoginSession.getAccessToken()), true);
        peer.await(UpdateMeetingStatusProtocol.class, s -> s.sessions.length == 1);
        View menu = board.get().getSupportFragmentManager().findFragmentByTag(MeetingMenuControllerFragment.TAG_MEETING_MENU).getView();
        waitFor(() -> meetingId.equals(((TextView) menu.findViewById(R.id.tv_meeting_name)).getText().toString())
                && menu.findViewById(R.id.ll_menu_layout).getVisibility() == View.VISIBLE);
    }

    // --- the meeting as the join screens leave it ---

    private void hostInApp() throws Exception {
        appUser = unique("host");
        String token = signIn(appUser);
        meetingId = result(post("vboard/security/createVideoMeeting", token, "name", "Room", "password", "")).get("meetingId").getAsString();
        openBoard(join(token), true);
        waitFor(() -> MeetingSessionManager.getInstance().isHost());
        // D1 done: the video meeting is entered
        waitFor(() -> CloudroomVideoMeeting.getInstance().isUserInMeeting(appUser));
    }

    private void peerJoins() throws Exception {
        peerUser = unique("guest");
        JsonObject info = join(newUser(peerUser));
        // the other app enters the video meeting before its meeting connection opens
        java.net.Socket video = MeetingPeer.enterVideo(info.get("videoMeetingId").getAsString(), peerUser);
        waitFor(() -> CloudroomVideoMeeting.getInstance().isUserInMeeting(peerUser));
        peer = new MeetingPeer(info.get("identity").getAsString(), video);
        peer.await(InitializeProtocol.class, p -> true);
    }

    private JsonObject join(String token) throws Exception {
        return result(post("vboard/security/joinMeeting", token, "meetingId", meetingId, "password", "", "displayName", "someone"));
    }

    private void openBoard(JsonObject info, boolean host) throws Exception {
        NetAddressInfo address = new NetAddressInfo();
        address.setHost("meeting.example");
        address.setPort(7100);
        Global.netAddressInfo = address;
        Global.sessionToken = info.get("identity").getAsString();
        JoinMeetingVideoState.setHost(host);
        JoinMeetingVideoState.setMicOpen(false);
        JoinMeetingVideoState.setVideoOpen(false);
        MeetingSessionManager.getInstance().setMeetingId(meetingId);
        MeetingSessionManager.getInstance().meetingSysId = info.get("meetingSysId").getAsString();
        MeetingSessionManager.getInstance().setVideoMeetingId(Integer.parseInt(info.get("videoMeetingId").getAsString()));
        board = Robolectric.buildActivity(MainActivity.class, new Intent("ralsalio_en_phone.drarerex.com.board_activity")).setup();
        waitFor(() -> Global.getRemoteClipManager().isConnected());
    }

    /** The row of a member in the floating meeting menu's member list, opened. */
    private View menuRow(String userId) throws Exception {
        View menu = board.get().getSupportFragmentManager().findFragmentByTag(MeetingMenuControllerFragment.TAG_MEETING_MENU).getView();
        waitFor(() -> "2".equals(((TextView) menu.findViewById(R.id.tv_meeting_count)).getText().toString()));
        menu.findViewById(R.id.ll_toggle_members).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return row(menu.findViewById(R.id.recyclerView), userId);
    }

    /** The row of a member in a laid-out list, scrolled to as a user would. */
    private static View row(RecyclerView rows, String userId) throws Exception {
        View[] found = {null};
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = rows.getChildAt(i).findViewById(R.id.tv_member_name);
                if (name.getText().toString().startsWith(userId)) {
                    found[0] = rows.getChildAt(i);
                }
            }
            if (found[0] == null && rows.canScrollVertically(1)) {
                rows.scrollBy(0, rows.getHeight());
            } else if (found[0] == null) {
                rows.scrollToPosition(0);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the menu of a member's row on the members tab, taps its item and confirms. */
    private static void confirmRowMenu(MemberFragment members, String userId, int item) throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        PopupWindow menu = app.getLatestPopupWindow();
        Dialog confirm = ShadowDialog.getLatestDialog();
        row(members.getView().findViewById(R.id.recycler_view), userId).findViewById(R.id.iv_close).performClick();
        waitFor(() -> app.getLatestPopupWindow() != menu);
        app.getLatestPopupWindow().getContentView().findViewById(item).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        board.get().getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the middle of the view, past its 300 ms click throttle. */
    private void tap(View view) throws Exception {
        Thread.sleep(350);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        touch(MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void click(int id) throws Exception {
        board.get().findViewById(id).performClick();
        waitFor(() -> true);
    }

    private static VideoInfo tile(String userId) {
        return CloudRoomController.getInstance().getVideoInfo(userId.toLowerCase());
    }

    private ScreenShareFragment shareFragment() {
        return (ScreenShareFragment) board.get().getSupportFragmentManager().findFragmentByTag("ScreenShareFragment");
    }

    private static SessionData session(UpdateMeetingStatusProtocol status, String userId) {
        for (SessionData session : status.sessions) {
            if (session.sessionId.equalsIgnoreCase(userId)) {
                return session;
            }
        }
        SessionData none = new SessionData();
        none.role = -1;
        none.IsAudioOn2 = -1;
        none.IsVideoOn2 = -1;
        return status.sessions.length == 0 ? null : none;
    }

    private static <T extends Fragment> T fragment(MemberListActivity2 activity, Class<T> type) throws Exception {
        Object[] found = {null};
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    private static String get(String path) throws Exception {
        okhttp3.Request request = new okhttp3.Request.Builder().url("https://api.example/" + path).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    private static JsonObject result(String body) {
        return JsonParser.parseString(JsonParser.parseString(body).getAsJsonObject().get("result").getAsString()).getAsJsonObject();
    }
}
