package com.drarerex.ralsalio.model;

import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.newUser;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.post;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.signIn;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.unique;
import static com.drarerex.ralsalio.v3.activity.MeetingTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.os.SystemClock;

import com.brivanex.ralsalio_phone.MainActivity;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrito.datalayer.eventbus.meetingserverevent.CloseSocketEvent;
import com.lorrito.datalayer.net.NetAddressInfo;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.AdmitProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.DenyProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HeartBeatProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.NavigateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.RequestClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.SyncClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ChangeClipBackgroundTypeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ClipSyncedProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;
import com.lorrito.datalayer.potocol.op.RenderClientDecodeHandler;
import com.lorrito.datalayer.potocol.op.RenderClientDecodeHandlerImpl;
import com.lorrito.datalayer.potocol.op.RenderClientDecoder2;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.ClipDataShell;
import com.lorrito.datalayer.share.Element;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.HPoint;
import com.lorrito.datalayer.share.Matrix22;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The shared whiteboard of a meeting, two clients against the replacement meeting server: the app
 * (its board screen, opened as the join screens leave it) and a second user's client driven here.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSyncTest {

    private final List<MeetingPeer> peers = new ArrayList<>();
    private final List<ActivityController<MainActivity>> boards = new ArrayList<>();
    private String meetingId;
    private String appUser;

    @After
    public void leave() throws Exception {
        for (MeetingPeer peer : peers) {
            peer.close();
        }
        MeetingSessionManager.getInstance().reset();
        for (ActivityController<MainActivity> board : boards) {
            board.destroy();
        }
        MeetingSessionManager.getInstance().waitingRoomEnabled = false;
        VPanelLoginSession.reset();
        Global.getActiveClipManager().clearAllClips();
    }

    @Test
    public void editsOnTheAppReachTheOtherMemberAndALateJoinerGetsThePages() throws Exception {
        // drawn on the board before the meeting starts
        Clip first = activePage();
        Stroke before = stroke();
        first.addStroke(before);
        hostMeetingInApp();
        RemoteClipManager remote = Global.getRemoteClipManager();
        assertEquals(first.getId(), Global.getActiveClipManager().getActiveClip().getId());

        // a late joiner is told the pages and gets their content
        MeetingPeer peer = peer(newUser(unique("peer")));
        InitializeProtocol init = peer.await(InitializeProtocol.class, p -> true);
        assertTrue(java.util.Arrays.stream(init.clipGroups[0].clips).anyMatch(c -> c.id.toString().equals(first.getId())));
        assertEquals(first.getId(), init.clipGroups[0].activeClipId.toString());
        peer.send(request(init.clipGroups[0].id, first.getId()));
        ResponseClipDataProtocol page = peer.await(ResponseClipDataProtocol.class, p -> true);
        assertTrue(java.util.Arrays.stream(page.data.strokes).anyMatch(s -> s.id.toString().equals(before.getId())));

        Stroke stroke = stroke();
        first.addStroke(stroke);
        remote.addRemoveStrokes(first, Collections.singletonList(stroke), Collections.emptyList());
        peer.await(AddRemoveStrokeProtocol.class, p -> p.addStrokes[0].id.toString().equals(stroke.getId()));

        Clip second = new Clip(Global.getActiveClipManager().getClipGroup());
        Global.getActiveClipManager().getClipGroup().addClip(second);
        remote.newClip(second);
        remote.navigateTo(second.getId());
        peer.await(NewClipProtocol.class, p -> p.data.id.toString().equals(second.getId()));
        peer.await(UpdateMeetingStatusProtocol.class, p -> p.activeClipId.toString().equals(second.getId()));
        waitFor(() -> second.getId().equals(remote.getClipGroup().getActiveClipId()));

        remote.changeBackgroundType(2);
        peer.await(ChangeClipBackgroundTypeProtocol.class, p -> p.backgroundType == 2 && p.clipId.toString().equals(second.getId()));

        // an image inserted and then dragged
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        byte[] png = png();
        Files.write(file.toPath(), java.util.Arrays.copyOfRange(png, 4, png.length));
        com.drarerex.ralsalio.model.bean.Element image = second.addElement(file.getPath(), 1920, 1080);
        remote.addRemoveElements(second, Collections.singletonList(image), null);
        peer.await(AddRemoveElementProtocol.class, p -> p.addElements[0].id.toString().equals(image.getId()));
        float from = image.getLocationX();
        second.moveElement(image, 200, 0);
        remote.transformElement(second, image);
        peer.await(TransformElementProtocol.class, p -> p.elementId.toString().equals(image.getId()) && p.location.x > from);
    }

    @Test
    public void editsOfTheOtherMemberAreAppliedOnTheAppBoard() throws Exception {
        hostMeetingInApp();
        MeetingPeer peer = peer(newUser(unique("peer")));
        Guid group = peer.await(InitializeProtocol.class, p -> true).clipGroups[0].id;
        Clip first = Global.getActiveClipManager().getActiveClip();

        AddRemoveStrokeProtocol strokes = new AddRemoveStrokeProtocol();
        strokes.clipGroupId = group;
        strokes.clipId = new Guid(first.getId());
        strokes.addStrokes = new com.lorrito.datalayer.share.Stroke[]{stroke().getDataLayerStroke(Global.getActiveClipManager().getClipGroup().getMetaData())};
        strokes.removeStrokes = new Guid[0];
        peer.send(strokes);
        waitFor(() -> first.getStrokes().size() == 1);

        Element image = new Element();
        image.id = new Guid(UUID.randomUUID().toString());
        image.elementType = 1;
        image.matrix = identity();
        image.size = point(200, 100);
        image.location = point(100, 100);
        image.data = png();
        AddRemoveElementProtocol add = new AddRemoveElementProtocol();
        add.clipGroupId = group;
        add.clipId = strokes.clipId;
        add.addElements = new Element[]{image};
        add.removeElements = new Guid[0];
        peer.send(add);
        waitFor(() -> first.getElement(image.id.toString()) != null);
        TransformElementProtocol move = new TransformElementProtocol();
        move.clipGroupId = group;
        move.clipId = strokes.clipId;
        move.elementId = image.id;
        move.size = image.size;
        move.location = point(960, 540);
        move.matrix = identity();
        peer.send(move);
        float movedX = 960f * Screen.screenWidth / 1920f;
        waitFor(() -> Math.abs(first.getElement(image.id.toString()).getLocationX() - movedX) < 0.5f);

        ChangeClipBackgroundTypeProtocol background = new ChangeClipBackgroundTypeProtocol();
        background.clipGroupId = group;
        background.clipId = strokes.clipId;
        background.backgroundType = 3;
        peer.send(background);
        waitFor(() -> first.getBackgroundType() == 3);

        NewClipProtocol page = new NewClipProtocol();
        page.clipGroupId = group;
        page.data = emptyPage(new Guid(UUID.randomUUID().toString()));
        peer.send(page);
        waitFor(() -> Global.getActiveClipManager().getClipGroup().getClipById(page.data.id.toString()) != null);
    }

    @Test
    public void aBurstOfTheOtherMembersStrokesIsAppliedWithNoPauseBeforeEach() throws Exception {
        Clip first = activePage();
        // the decoder of the app's meeting connection, handing on to the app's pages, gets 20 strokes at once
        RenderClientDecodeHandlerImpl decoder = new RenderClientDecodeHandlerImpl((RenderClientDecodeHandler.OnDecodeCallback) Global.getRemoteClipManager());
        for (int i = 0; i < 20; i++) {
            AddRemoveStrokeProtocol strokes = new AddRemoveStrokeProtocol();
            strokes.clipGroupId = new Guid(Global.getActiveClipManager().getClipGroup().getId());
            strokes.clipId = new Guid(first.getId());
            strokes.addStrokes = new com.lorrito.datalayer.share.Stroke[]{stroke().getDataLayerStroke(Global.getActiveClipManager().getClipGroup().getMetaData())};
            strokes.removeStrokes = new Guid[0];
            RenderClientDecoder2.decode(strokes.toByte(), decoder);
        }
        Applied applied = new Applied();
        EventBus.getDefault().register(applied);
        try {
            decoder.startRunningThread();
            waitFor(() -> applied.times.size() == 20);
        } finally {
            decoder.stop();
            EventBus.getDefault().unregister(applied);
        }
        // SystemClock.sleep only moves Robolectric's clock: no 100 ms went by between the first and the last
        assertEquals(applied.times.get(0), applied.times.get(19));
    }

    @Test
    public void theAppJoiningLateLoadsThePagesTheHostMade() throws Exception {
        String host = unique("host");
        String hostToken = newUser(host);
        meetingId = result(post("vboard/security/createVideoMeeting", hostToken, "name", "Late", "password", "")).get("meetingId").getAsString();
        MeetingPeer peer = peer(hostToken);
        Guid group = peer.await(InitializeProtocol.class, p -> true).clipGroups[0].id;
        NewClipGroupProtocol pages = new NewClipGroupProtocol();
        pages.data = new com.lorrito.datalayer.potocol.meetingProtocol.ClipGroupDataShell();
        pages.data.id = group;
        pages.data.metaData = new com.lorrito.datalayer.share.ClipGroupMetaData();
        pages.data.name = "";
        Guid one = new Guid(UUID.randomUUID().toString());
        Guid two = new Guid(UUID.randomUUID().toString());
        pages.data.activeClipId = one;
        pages.data.clips = new ClipDataShell[]{shell(one), shell(two)};
        peer.send(pages);
        for (Guid id : new Guid[]{one, two}) {
            SyncClipProtocol sync = new SyncClipProtocol();
            sync.clipGroupId = group;
            sync.data = emptyPage(id);
            sync.data.strokes = new com.lorrito.datalayer.share.Stroke[]{stroke().getDataLayerStroke(Global.getActiveClipManager().getClipGroup().getMetaData())};
            peer.send(sync);
            peer.await(ClipSyncedProtocol.class, p -> p.clipId.equals(id));
        }
        NavigateProtocol navigate = new NavigateProtocol();
        navigate.clipGroupId = group;
        navigate.clipId = one;
        peer.send(navigate);

        openBoard(join(newUserSignedIn(unique("late"))), false);
        waitFor(() -> {
            Clip a = Global.getActiveClipManager().getClipGroup().getClipById(one.toString());
            Clip b = Global.getActiveClipManager().getClipGroup().getClipById(two.toString());
            return a != null && b != null && a.getStrokes().size() == 1 && b.getStrokes().size() == 1;
        });
        assertEquals(one.toString(), Global.getActiveClipManager().getActiveClip().getId());
    }

    @Test
    public void waitingRoomAdmitLockAndHostChangeShowOnBothSides() throws Exception {
        hostMeetingInApp();
        RemoteClipManager remote = Global.getRemoteClipManager();
        remote.changeWaitingRoomState(true);
        waitFor(() -> MeetingSessionManager.getInstance().waitingRoomEnabled);

        String other = unique("guest");
        MeetingPeer peer = peer(newUser(other));
        peer.await(InWaitingRoomProtocol.class, p -> true);
        waitFor(() -> waiting() == 1);
        remote.admitUsers(Collections.singletonList(other));
        peer.await(InitializeProtocol.class, p -> true);
        waitFor(() -> waiting() == 0 && MeetingSessionManager.getInstance().sessions.length == 2);

        remote.changeLock(true);
        waitFor(() -> MeetingSessionManager.getInstance().locked);
        peer.await(UpdateMeetingStatusProtocol.class, p -> p.isLocked == 1);

        assertTrue(MeetingSessionManager.getInstance().isHost());
        remote.changeRole(other, 3);
        waitFor(() -> !MeetingSessionManager.getInstance().isHost());
        peer.await(UpdateMeetingStatusProtocol.class, p -> role(p, other) == 3 && role(p, appUser) == 0);
    }

    @Test
    public void aDeniedMemberIsClosedWithTheReasonAndLeavesTheMeeting() throws Exception {
        String host = unique("host");
        String hostToken = newUser(host);
        meetingId = result(post("vboard/security/createVideoMeeting", hostToken, "name", "Deny", "password", "")).get("meetingId").getAsString();
        MeetingPeer peer = peer(hostToken);
        peer.await(InitializeProtocol.class, p -> true);
        peer.send(new com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.ChangeWaitingRoomStateProtocol((byte) 1));
        peer.await(UpdateMeetingStatusProtocol.class, p -> p.EnableWaitingRoom == 1);

        Closes listener = new Closes();
        List<CloseSocketEvent> closes = listener.closes;
        EventBus.getDefault().register(listener);
        try {
            String app = unique("app");
            openBoard(join(newUserSignedIn(app)), false);
            peer.await(UpdateMeetingStatusProtocol.class, p -> p.sessions.length == 2);
            peer.send(new DenyProtocol(new String[]{app}));
            waitFor(() -> !closes.isEmpty());
            assertEquals(9, closes.get(0).getProtocol().reason);
            waitFor(() -> !Global.getRemoteClipManager().isConnected());
        } finally {
            EventBus.getDefault().unregister(listener);
        }

        // an identity the server never handed out is refused with reason 10
        MeetingPeer stranger = new MeetingPeer("not-an-identity");
        peers.add(stranger);
        assertEquals(10, stranger.await(CloseProtocol.class, p -> true).reason);
    }

    @Test
    public void theServerAnswersHeartbeatsAndTheAppRejoinsWhenTheNetworkComesBack() throws Exception {
        hostMeetingInApp();
        MeetingPeer peer = peer(newUser(unique("peer")));
        Guid group = peer.await(InitializeProtocol.class, p -> true).clipGroups[0].id;
        peer.send(new HeartBeatProtocol());
        peer.await(HeartBeatProtocol.class, p -> true);

        Initialized initialized = new Initialized();
        EventBus.getDefault().register(initialized);
        try {
            EventBus.getDefault().post(new NetWorkStateChangedEvent(NetWorkStateChangedEvent.NetStateType.TYPE_WIFI_CONNECTED));
            waitFor(() -> initialized.count > 0);
        } finally {
            EventBus.getDefault().unregister(initialized);
        }
        // the rejoined app still gets the other member's edits
        Clip first = Global.getActiveClipManager().getActiveClip();
        AddRemoveStrokeProtocol strokes = new AddRemoveStrokeProtocol();
        strokes.clipGroupId = group;
        strokes.clipId = new Guid(first.getId());
        Stroke stroke = stroke();
        strokes.addStrokes = new com.lorrito.datalayer.share.Stroke[]{stroke.getDataLayerStroke(Global.getActiveClipManager().getClipGroup().getMetaData())};
        strokes.removeStrokes = new Guid[0];
        peer.send(strokes);
        waitFor(() -> first.getStrokes().stream().anyMatch(s -> s.getId().equals(stroke.getId())));
        assertEquals(2, MeetingSessionManager.getInstance().sessions.length);
    }

    // ---- helpers ----

    public static class Initialized {
        volatile int count;

        @Subscribe
        public void onClipEvent(ClipEvent event) {
            if (event.getMsgType() == ClipEvent.EventBusMsgType.INITIALIZE_SUCCEED) {
                count++;
            }
        }
    }

    /** The uptime at which each stroke change on the active page is announced. */
    public static class Applied {
        final List<Long> times = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void onClipEvent(ClipEvent event) {
            if (event.getMsgType() == ClipEvent.EventBusMsgType.ADD_REMOVE_STROKE) {
                times.add(SystemClock.uptimeMillis());
            }
        }
    }

    public static class Closes {
        final List<CloseSocketEvent> closes = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Subscribe
        public void onClose(CloseSocketEvent event) {
            closes.add(event);
        }
    }

    private String newUserSignedIn(String userId) throws Exception {
        appUser = userId;
        return signIn(userId);
    }

    /** The app's user makes a meeting and opens the board in it, as the create screen leaves it. */
    private void hostMeetingInApp() throws Exception {
        String token = newUserSignedIn(unique("host"));
        meetingId = result(post("vboard/security/createVideoMeeting", token, "name", "Sync", "password", "")).get("meetingId").getAsString();
        openBoard(join(token), true);
        waitFor(() -> MeetingSessionManager.getInstance().isHost());
        // the host's pages are on the server once the page it navigated to is back as the active one
        waitFor(() -> Global.getActiveClipManager().getActiveClip() != null && Global.getActiveClipManager().getActiveClip().hasSynchronized);
    }

    private String join(String token) throws Exception {
        return result(post("vboard/security/joinMeeting", token, "meetingId", meetingId, "password", "", "displayName", "someone"))
                .get("identity").getAsString();
    }

    /** The board screen, opened after a join stored the meeting server's address and identity. */
    private void openBoard(String identity, boolean host) throws Exception {
        NetAddressInfo address = new NetAddressInfo();
        address.setHost("meeting.example");
        address.setPort(7100);
        Global.netAddressInfo = address;
        Global.sessionToken = identity;
        JoinMeetingVideoState.setHost(host);
        MeetingSessionManager.getInstance().setMeetingId(meetingId);
        // the board screen joins the meeting server when it opens in a meeting
        boards.add(Robolectric.buildActivity(MainActivity.class, new Intent("ralsalio_en_phone.drarerex.com.board_activity")).setup());
        waitFor(() -> Global.getRemoteClipManager().isConnected());
    }

    private static Clip activePage() {
        ClipManager pages = Global.getActiveClipManager();
        if (pages.getActiveClip() == null) {
            if (pages.getClipCount() == 0) {
                pages.addClipLimited(new Clip(pages.getClipGroup()));
            }
            pages.setActiveClip(pages.getClipAt(0).getId());
        }
        return pages.getActiveClip();
    }

    private MeetingPeer peer(String token) throws Exception {
        MeetingPeer peer = new MeetingPeer(join(token));
        peers.add(peer);
        return peer;
    }

    private static JsonObject result(String body) {
        return JsonParser.parseString(JsonParser.parseString(body).getAsJsonObject().get("result").getAsString()).getAsJsonObject();
    }

    private static int waiting() {
        SessionData[] waiting = MeetingSessionManager.getInstance().waitingRoomSessions;
        return waiting == null ? -1 : waiting.length;
    }

    private static int role(UpdateMeetingStatusProtocol status, String userId) {
        for (SessionData session : status.sessions) {
            if (session.sessionId.equalsIgnoreCase(userId)) {
                return session.role;
            }
        }
        return -1;
    }

    private static Stroke stroke() {
        Stroke stroke = new Stroke();
        stroke.setColor(0xFF3366CC);
        stroke.addPoint(new Point(10, 10), false);
        stroke.addPoint(new Point(50, 60), true);
        return stroke;
    }

    private static RequestClipProtocol request(Guid group, String clipId) {
        RequestClipProtocol request = new RequestClipProtocol();
        request.clipGroupId = group;
        request.clipId = new Guid(clipId);
        return request;
    }

    private static ClipDataShell shell(Guid id) {
        ClipDataShell shell = new ClipDataShell();
        shell.id = id;
        shell.name = "";
        shell.length = "";
        return shell;
    }

    private static ClipData emptyPage(Guid id) {
        ClipData page = new ClipData();
        page.id = id;
        page.displayName = "";
        page.matrix = identity();
        return page;
    }

    private static Matrix22 identity() {
        Matrix22 matrix = new Matrix22();
        matrix.m11 = 1;
        matrix.m22 = 1;
        return matrix;
    }

    private static HPoint point(double x, double y) {
        HPoint point = new HPoint();
        point.x = x;
        point.y = y;
        return point;
    }

    /** An image element's data: its length, then a small PNG. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        byte[] image = out.toByteArray();
        return ByteBuffer.allocate(4 + image.length).order(ByteOrder.LITTLE_ENDIAN).putInt(image.length).put(image).array();
    }
}
