package com.drarerex.ralsalio.model;

import static org.junit.Assert.fail;

import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.lorrito.datalayer.potocol.meetingProtocol.MeetingProtocol;
import com.lorrito.datalayer.potocol.meetingProtocol.controlProtocol.HandShakeProtocol;
import com.lorrito.datalayer.potocol.op.FixedSizeLoader;
import com.lorrito.datalayer.potocol.op.RenderClientDecoder2;

import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** The second client of a meeting: another user's app, driven through the app's own protocol classes. */
final class MeetingPeer implements AutoCloseable {

    final List<Object> received = new CopyOnWriteArrayList<>();
    private final Socket socket;
    private final Socket video;
    volatile boolean closed;

    MeetingPeer(String identity) throws Exception {
        this(identity, null);
    }

    /** With the connection of its video SDK (see enterVideo), closed with the peer. */
    MeetingPeer(String identity, Socket video) throws Exception {
        this.video = video;
        socket = new Socket("meeting.example", 7100);
        Thread reader = new Thread(() -> {
            FixedSizeLoader loader = new FixedSizeLoader();
            byte[] chunk = new byte[65536];
            try (InputStream in = socket.getInputStream()) {
                int n;
                while ((n = in.read(chunk)) > 0) {
                    byte[] data = new byte[n];
                    System.arraycopy(chunk, 0, data, 0, n);
                    for (byte[] frame : loader.splitFrames(data)) {
                        RenderClientDecoder2.decode(frame, result -> received.add(result.getPayload()));
                    }
                }
            } catch (Exception ignored) {
            }
            closed = true;
        });
        reader.setDaemon(true);
        reader.start();
        HandShakeProtocol handShake = new HandShakeProtocol();
        handShake.identity = identity;
        send(handShake);
    }

    synchronized void send(MeetingProtocol protocol) throws Exception {
        socket.getOutputStream().write(protocol.toByte());
        socket.getOutputStream().flush();
    }

    /** Waits for a received message of the type that passes the test. */
    @SuppressWarnings("unchecked")
    <T> T await(Class<T> type, Predicate<T> test) throws Exception {
        Object[] found = {null};
        try {
            MeetingTestSupport.waitFor(() -> {
                for (Object message : received) {
                    if (type.isInstance(message) && test.test((T) message)) {
                        found[0] = message;
                        return true;
                    }
                }
                return false;
            });
        } catch (AssertionError e) {
            fail("peer got no matching " + type.getSimpleName() + " in " + received);
        }
        return (T) found[0];
    }

    /** Enters a video meeting as the other app's video SDK does (stubserver.VideoMeetingServer). */
    static Socket enterVideo(String videoMeetingId, String userId) throws Exception {
        Socket video = new Socket("video-server.example", 2726);
        video.getOutputStream().write(("ENTER " + videoMeetingId + " " + userId + "\n").getBytes(StandardCharsets.UTF_8));
        return video;
    }

    void leaveVideo() throws Exception {
        video.close();
    }

    @Override
    public void close() throws Exception {
        socket.close();
        if (video != null) {
            video.close();
        }
    }
}
