// One meeting on the replacement meeting server (see MeetingSocketServer): its members, its one page
// group (shells in order, page contents as the members sent them) and its state.
package stubserver;

import com.lorrito.datalayer.potocol.meetingProtocol.ClipGroupDataShell;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.NavigateProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.RequestClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.SyncClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.AddRemoveStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ChangeClipBackgroundTypeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.ClearStrokeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.DeleteClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipGroupProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.NewClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformClipProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.dataProtocol.TransformElementProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ClipSyncedProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InWaitingRoomProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.InitializeProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.ResponseClipDataProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.UpdateMeetingStatusProtocol;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.ClipDataShell;
import com.lorrito.datalayer.share.ClipGroupMetaData;
import com.lorrito.datalayer.share.Element;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.Matrix22;
import com.lorrito.datalayer.share.Stroke;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class MeetingRoom {

    final Registry.Meeting meeting;
    final Guid groupId = new Guid(UUID.randomUUID().toString());
    final ClipGroupMetaData metaData = new ClipGroupMetaData();
    private final List<MeetingSocketServer.Member> members = new ArrayList<>();
    /** Page headers in page order. */
    private final Map<String, ClipDataShell> shells = new LinkedHashMap<>();
    /** Page contents, once a member has sent them. */
    private final Map<String, ClipData> pages = new LinkedHashMap<>();
    /** Members that asked for a page whose content has not arrived yet. */
    private final Map<String, List<MeetingSocketServer.Member>> waitingForPage = new LinkedHashMap<>();
    private Guid activeClipId = Guid.newBlank();
    private byte permissionOpened;
    private byte waitingRoom;
    private String screenShareSessionId = "";

    MeetingRoom(Registry.Meeting meeting) {
        this.meeting = meeting;
        metaData.version = 1;
        metaData.lastUpdateTime = System.currentTimeMillis();
        metaData.deviceWidth = 1920;
        metaData.deviceHeight = 1080;
        metaData.owner = "";
        metaData.password = "";
    }

    synchronized List<MeetingSocketServer.Member> members() {
        return new ArrayList<>(members);
    }

    /** After the handshake: the host and everyone while the waiting room is off get the pages, others wait. */
    synchronized void join(MeetingSocketServer.Member member) {
        for (MeetingSocketServer.Member old : members()) {
            if (old.userId.equalsIgnoreCase(member.userId)) {
                // the same user again (a reconnect): the old connection is dropped without a message
                members.remove(old);
                try {
                    old.socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        member.role = (byte) (member.userId.equalsIgnoreCase(meeting.hostUserId) ? 3 : 0);
        members.add(member);
        if (waitingRoom != 0 && member.role != 3) {
            member.inWaitingRoom = 1;
            member.send(new InWaitingRoomProtocol().toByte());
        } else {
            member.send(initialize().toByte());
        }
        broadcastStatus();
    }

    /** Closes one member's connection with a reason (9 removed by the host, ...). */
    synchronized void close(String userId, int reason) {
        MeetingSocketServer.Member member = byId(userId);
        if (member != null) {
            members.remove(member);
            member.close(reason);
            broadcastStatus();
        }
    }

    synchronized void leave(MeetingSocketServer.Member member) {
        if (members.remove(member)) {
            for (List<MeetingSocketServer.Member> waiting : waitingForPage.values()) {
                waiting.remove(member);
            }
            broadcastStatus();
        }
    }

    synchronized void control(MeetingSocketServer.Member from, MeetingSocketServer.Frame f) throws IOException {
        switch (f.code) {
            case 0x02: {
                NavigateProtocol navigate = f.as(NavigateProtocol.class);
                activeClipId = navigate.clipId;
                break;
            }
            case 0x03:
                permissionOpened = f.b();
                break;
            case 0x04:
                meeting.locked = f.b() != 0;
                break;
            case 0x07: {
                String sessionId = f.string();
                if (f.i() == 3) {
                    meeting.hostUserId = sessionId;
                    for (MeetingSocketServer.Member member : members) {
                        member.role = (byte) (member.userId.equalsIgnoreCase(sessionId) ? 3 : 0);
                    }
                }
                break;
            }
            case 0x09:
                answerPage(from, f.as(RequestClipProtocol.class).clipId);
                return;
            case 0x0A: {
                byte opened = f.b();
                for (MeetingSocketServer.Member member : members) {
                    if (member.role != 3) {
                        member.muted = (byte) (opened != 0 ? 0 : 1);
                    }
                }
                break;
            }
            case 0x0B:
                from.audioOn = f.b();
                break;
            case 0x0C: {
                MeetingSocketServer.Member member = byId(f.string());
                byte muted = f.b();
                if (member != null) {
                    member.muted = muted;
                }
                break;
            }
            case 0x0E:
                syncPage(from, f.as(SyncClipProtocol.class));
                return;
            case 0x0F:
            case 0x10:
            case 0x11: {
                MeetingSocketServer.Member member = byId(f.string());
                byte on = f.b();
                if (member != null) {
                    if (f.code == 0x0F) {
                        member.videoOn = on;
                    } else if (f.code == 0x10) {
                        member.audioOn = on;
                    } else {
                        member.publishStream = on;
                    }
                }
                break;
            }
            case 0x12:
                for (MeetingSocketServer.Member member : members) {
                    if (member != from) {
                        member.muted = 1;
                    }
                }
                break;
            case 0x13:
                screenShareSessionId = from.userId;
                break;
            case 0x14:
                screenShareSessionId = "";
                break;
            case 0x15:
                waitingRoom = f.b();
                break;
            case 0x16: {
                MeetingSocketServer.Member member = byId(f.string());
                if (member != null && member.role != 3) {
                    member.inWaitingRoom = 1;
                    member.send(new InWaitingRoomProtocol().toByte());
                }
                break;
            }
            case 0x17:
                for (String sessionId : f.strings()) {
                    MeetingSocketServer.Member member = byId(sessionId);
                    if (member != null && member.inWaitingRoom != 0) {
                        member.inWaitingRoom = 0;
                        member.send(initialize().toByte());
                    }
                }
                break;
            case 0x18:
                for (String sessionId : f.strings()) {
                    MeetingSocketServer.Member member = byId(sessionId);
                    if (member != null) {
                        members.remove(member);
                        member.close(9);
                    }
                }
                break;
            default:
                return;
        }
        broadcastStatus();
    }

    /** A page edit: kept for later joiners and passed on to the other admitted members. */
    synchronized void data(MeetingSocketServer.Member from, MeetingSocketServer.Frame f) throws IOException {
        if (from.inWaitingRoom != 0) {
            return;
        }
        switch (f.code) {
            case 5: {
                ClipData page = pages.get(f.as(ClearStrokeProtocol.class).clipId.toString());
                if (page != null) {
                    page.strokes = new Stroke[0];
                }
                break;
            }
            case 7: {
                ClipData data = f.as(NewClipProtocol.class).data;
                addShell(data.id, data.displayName);
                pages.put(data.id.toString(), data);
                break;
            }
            case 8: {
                String clipId = f.as(DeleteClipProtocol.class).clipId.toString();
                shells.remove(clipId);
                pages.remove(clipId);
                break;
            }
            case 10: {
                NewClipGroupProtocol group = f.as(NewClipGroupProtocol.class);
                List<ClipDataShell> added = new ArrayList<>();
                for (ClipDataShell shell : group.data.clips) {
                    if (!shells.containsKey(shell.id.toString())) {
                        shells.put(shell.id.toString(), shell);
                        added.add(shell);
                    }
                }
                if (!added.isEmpty()) {
                    NewClipGroupProtocol relay = new NewClipGroupProtocol();
                    relay.data = groupShell(added.toArray(new ClipDataShell[0]));
                    sendToOthers(from, relay.toByte());
                }
                return;
            }
            case 12: {
                TransformClipProtocol transform = f.as(TransformClipProtocol.class);
                ClipData page = pages.get(transform.clipId.toString());
                if (page != null) {
                    page.matrix = transform.matrix;
                }
                break;
            }
            case 13: {
                AddRemoveStrokeProtocol edit = f.as(AddRemoveStrokeProtocol.class);
                ClipData page = pages.get(edit.clipId.toString());
                if (page != null) {
                    page.strokes = edited(page.strokes, edit.removeStrokes, edit.addStrokes, s -> s.id).toArray(new Stroke[0]);
                }
                break;
            }
            case 15: {
                AddRemoveElementProtocol edit = f.as(AddRemoveElementProtocol.class);
                ClipData page = pages.get(edit.clipId.toString());
                if (page != null) {
                    page.elements = edited(page.elements, edit.removeElements, edit.addElements, e -> e.id).toArray(new Element[0]);
                }
                break;
            }
            case 16: {
                TransformElementProtocol transform = f.as(TransformElementProtocol.class);
                ClipData page = pages.get(transform.clipId.toString());
                if (page != null) {
                    for (Element element : page.elements) {
                        if (element.id.equals(transform.elementId)) {
                            element.size = transform.size;
                            element.location = transform.location;
                            element.matrix = transform.matrix;
                        }
                    }
                }
                break;
            }
            case 18:
                shells.clear();
                pages.clear();
                break;
            case 19: {
                ChangeClipBackgroundTypeProtocol change = f.as(ChangeClipBackgroundTypeProtocol.class);
                ClipData page = pages.get(change.clipId.toString());
                if (page != null) {
                    page.backgroundType = change.backgroundType;
                }
                break;
            }
            default:
                return;
        }
        sendToOthers(from, f.bytes);
    }

    private <T> List<T> edited(T[] items, Guid[] removed, T[] added, java.util.function.Function<T, Guid> id) {
        List<String> gone = new ArrayList<>();
        for (Guid guid : removed == null ? new Guid[0] : removed) {
            gone.add(guid.toString());
        }
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (!gone.contains(id.apply(item).toString())) {
                result.add(item);
            }
        }
        if (added != null) {
            result.addAll(Arrays.asList(added));
        }
        return result;
    }

    /** The page's content; a known page whose content is still on its way is answered when it comes. */
    private void answerPage(MeetingSocketServer.Member to, Guid clipId) {
        ClipData page = pages.get(clipId.toString());
        if (page == null && shells.containsKey(clipId.toString())) {
            waitingForPage.computeIfAbsent(clipId.toString(), k -> new ArrayList<>()).add(to);
            return;
        }
        if (page == null) {
            page = new ClipData();
            page.id = clipId;
            page.displayName = "";
            page.matrix = identity();
        }
        ResponseClipDataProtocol response = new ResponseClipDataProtocol();
        response.clipGroupId = groupId;
        response.data = page;
        to.send(response.toByte());
    }

    private void syncPage(MeetingSocketServer.Member from, SyncClipProtocol sync) {
        ClipData data = sync.data;
        addShell(data.id, data.displayName);
        pages.put(data.id.toString(), data);
        ClipSyncedProtocol synced = new ClipSyncedProtocol();
        synced.clipGroupId = groupId;
        synced.clipId = data.id;
        from.send(synced.toByte());
        List<MeetingSocketServer.Member> waiting = waitingForPage.remove(data.id.toString());
        if (waiting != null) {
            for (MeetingSocketServer.Member member : waiting) {
                answerPage(member, data.id);
            }
        }
    }

    private void addShell(Guid id, String name) {
        if (!shells.containsKey(id.toString())) {
            ClipDataShell shell = new ClipDataShell();
            shell.id = id;
            shell.name = name == null ? "" : name;
            shell.length = "";
            shells.put(id.toString(), shell);
        }
    }

    private static Matrix22 identity() {
        Matrix22 matrix = new Matrix22();
        matrix.m11 = 1;
        matrix.m22 = 1;
        return matrix;
    }

    private ClipGroupDataShell groupShell(ClipDataShell[] clips) {
        ClipGroupDataShell group = new ClipGroupDataShell();
        group.id = groupId;
        group.metaData = metaData;
        group.name = meeting.name == null ? "" : meeting.name;
        group.activeClipId = activeClipId;
        group.clips = clips;
        return group;
    }

    private InitializeProtocol initialize() {
        InitializeProtocol initialize = new InitializeProtocol();
        initialize.clipGroups = new ClipGroupDataShell[]{groupShell(shells.values().toArray(new ClipDataShell[0]))};
        return initialize;
    }

    private MeetingSocketServer.Member byId(String sessionId) {
        for (MeetingSocketServer.Member member : members) {
            if (member.userId.equalsIgnoreCase(sessionId)) {
                return member;
            }
        }
        return null;
    }

    private void sendToOthers(MeetingSocketServer.Member from, byte[] frame) {
        for (MeetingSocketServer.Member member : members) {
            if (member != from && member.inWaitingRoom == 0) {
                member.send(frame);
            }
        }
    }

    synchronized void broadcastStatus() {
        UpdateMeetingStatusProtocol status = new UpdateMeetingStatusProtocol();
        status.activeClipId = activeClipId;
        List<SessionData> sessions = new ArrayList<>();
        for (MeetingSocketServer.Member member : members) {
            SessionData session = new SessionData();
            session.sessionId = member.userId;
            session.displayName = member.displayName;
            session.deviceType = 3;
            session.role = member.role;
            session.inWaitingRoom = member.inWaitingRoom;
            session.IsMuted = member.muted;
            session.IsAudioOn2 = member.audioOn;
            session.IsVideoOn2 = member.videoOn;
            session.HasPublishStream = member.publishStream;
            sessions.add(session);
        }
        status.sessions = sessions.toArray(new SessionData[0]);
        status.isPermissionOpened = permissionOpened;
        status.isLocked = (byte) (meeting.locked ? 1 : 0);
        status.EnableWaitingRoom = waitingRoom;
        status.screenShareSessionID = screenShareSessionId;
        byte[] frame = status.toByte();
        for (MeetingSocketServer.Member member : members) {
            member.send(frame);
        }
    }
}
