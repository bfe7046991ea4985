// Replacement for the meeting server (the binary TCP protocol of com.lorrito.datalayer), which doesn't
// exist here: on 127.0.0.1:7100 beside the HTTP replacement, with the same registry. A join hands out an
// identity (Registry.Meeting.identities); the handshake names the meeting and the user with it. Each
// meeting (MeetingRoom) keeps its members, pages and state; DATA frames go to the other admitted
// members, control messages change the state, which is then broadcast as UpdateMeetingStatus.
package stubserver;

import com.lorrito.datalayer.RefBag;
import com.lorrito.datalayer.binPack.BinSerializer;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.MessageType;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HeartBeatProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.notificationProtocol.CloseProtocol;
import com.lorrito.datalayer.share.Guid;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class MeetingSocketServer {

    public static final int PORT = 7100;

    /** Meetings by their id, made on the first handshake. */
    static final Map<String, MeetingRoom> ROOMS = new ConcurrentHashMap<>();

    public static void start() throws IOException {
        StubServer.listen(PORT, "meeting", socket -> new Member(socket).run());
    }

    /** Closes every connection of a meeting with a reason (13 ended by the host, 15 ended, ...). */
    public static void closeMeeting(String meetingId, int reason) {
        MeetingRoom room = ROOMS.remove(meetingId);
        if (room != null) {
            for (Member member : room.members()) {
                member.close(reason);
            }
        }
    }

    /** Closes one member's connection with a reason (9 removed by the host, 11 logged in elsewhere, ...). */
    public static void closeMember(String meetingId, String userId, int reason) {
        MeetingRoom room = ROOMS.get(meetingId);
        if (room != null) {
            room.close(userId, reason);
        }
    }

    /** Sends the members the meeting's state again, after the HTTP side changed it (lock). */
    public static void statusChanged(String meetingId) {
        MeetingRoom room = ROOMS.get(meetingId);
        if (room != null) {
            room.broadcastStatus();
        }
    }

    /** One client connection. */
    static class Member {
        final Socket socket;
        MeetingRoom room;
        String userId;
        String displayName;
        byte role;
        byte inWaitingRoom;
        byte muted;
        byte audioOn;
        byte videoOn;
        byte publishStream;

        Member(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    byte[] prefix = new byte[4];
                    in.readFully(prefix);
                    int length = Frame.readInt(prefix, 0);
                    if (length < 6 || length > 64 * 1024 * 1024) {
                        break;
                    }
                    byte[] frame = new byte[4 + length];
                    System.arraycopy(prefix, 0, frame, 0, 4);
                    in.readFully(frame, 4, length);
                    try {
                        onFrame(frame);
                    } catch (Exception e) {
                        // a frame that doesn't decode is dropped, the connection stays
                        e.printStackTrace();
                    }
                }
            } catch (EOFException e) {
                // the client went away
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (room != null) {
                    room.leave(this);
                }
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }

        private void onFrame(byte[] frame) throws IOException {
            Frame f = new Frame(frame);
            if (room == null) {
                if (f.messageType == 0 && f.code == 0x01) {
                    handShake(f.string());
                }
                return;
            }
            if (f.messageType == 0 && f.code == 0x0D) {
                HeartBeatProtocol reply = new HeartBeatProtocol();
                send(MeetingProtocol.encodeParam(MessageType.DATA, 3, reply, HeartBeatProtocol.class));
            } else if (f.messageType == 0) {
                room.control(this, f);
            } else if (f.messageType == 1) {
                room.data(this, f);
            }
        }

        /** The identity is the one a create or join handed out; an unknown one is closed with 10. */
        private void handShake(String identity) {
            for (Registry.Meeting meeting : Registry.MEETINGS.values()) {
                String user = identity == null ? null : meeting.identities.get(identity);
                if (user != null) {
                    userId = user;
                    Registry.User account = Registry.USERS.get(user.toLowerCase());
                    displayName = account != null && account.displayName != null ? account.displayName : user;
                    room = ROOMS.computeIfAbsent(meeting.meetingId, id -> new MeetingRoom(meeting));
                    room.join(this);
                    return;
                }
            }
            close(10);
        }

        void send(byte[] frame) {
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write(frame);
                    out.flush();
                }
            } catch (IOException e) {
                // a broken connection ends in run()
            }
        }

        void close(int reason) {
            CloseProtocol close = new CloseProtocol();
            close.reason = reason;
            send(close.toByte());
            // The client leaves on the close frame; its decoder hands on one result per 100 ms and
            // stops when the connection ends, so this side ends it only after a grace period.
            CompletableFuture.delayedExecutor(2, TimeUnit.SECONDS).execute(() -> {
                try {
                    socket.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            room = null;
        }
    }

    /** A received frame: head fields and a reader over the payload (little-endian, binPack layout). */
    static class Frame {
        final byte[] bytes;
        final byte messageType;
        final int code;
        final RefBag<Integer> pos = new RefBag<>();

        Frame(byte[] bytes) {
            this.bytes = bytes;
            messageType = bytes[4];
            code = readInt(bytes, 6);
            pos.value = 10;
        }

        static int readInt(byte[] b, int at) {
            return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
        }

        byte b() {
            return bytes[pos.value++];
        }

        int i() {
            int value = readInt(bytes, pos.value);
            pos.value += 4;
            return value;
        }

        String string() {
            int length = i();
            String value = new String(bytes, pos.value, length, StandardCharsets.UTF_8);
            pos.value += length;
            return value;
        }

        List<String> strings() {
            int count = i();
            List<String> values = new ArrayList<>();
            for (int k = 0; k < count; k++) {
                values.add(string());
            }
            return values;
        }

        Guid guid() {
            byte[] raw = new byte[16];
            System.arraycopy(bytes, pos.value, raw, 0, 16);
            pos.value += 16;
            return new Guid(raw);
        }

        /** The whole payload as one of the app's protocol classes. */
        <T> T as(Class<T> type) throws IOException {
            return BinSerializer.deserializeAt(bytes, pos, type);
        }
    }
}
