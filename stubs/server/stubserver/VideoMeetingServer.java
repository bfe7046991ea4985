// Replacement for the video SDK's meeting service (the SDK stand-in in stubs/java/com/cloudroom), on
// 127.0.0.1:2726: the members of each video meeting learn who is in it and each one's mic and camera.
// Lines of text: a client sends "ENTER <meeting> <user>", then "AUDIO <user> <status>" or
// "VIDEO <user> <status> <camera>"; the others in the meeting get "IN <user>", those lines, and "OUT <user>"
// when its connection closes. A newcomer first gets the current members and their last states.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoMeetingServer {

    public static final int PORT = 2726;

    private static final Map<String, List<Member>> MEETINGS = new HashMap<>();

    private static final class Member {
        final PrintWriter out;
        String meeting;
        String userId;
        /** The last line of each kind (IN, AUDIO, VIDEO), replayed to newcomers. */
        final Map<String, String> states = new LinkedHashMap<>();

        Member(Socket socket) throws IOException {
            out = new PrintWriter(socket.getOutputStream(), true);
        }
    }

    public static void start() throws IOException {
        StubServer.listen(PORT, "video", VideoMeetingServer::serve);
    }

    private static void serve(Socket socket) {
        Member member = null;
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            member = new Member(s);
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.split(" ");
                synchronized (MEETINGS) {
                    if (parts[0].equals("ENTER") && parts.length == 3 && member.meeting == null) {
                        member.meeting = parts[1];
                        member.userId = parts[2];
                        List<Member> members = MEETINGS.computeIfAbsent(member.meeting, k -> new ArrayList<>());
                        for (Member other : members) {
                            other.states.values().forEach(member.out::println);
                        }
                        members.add(member);
                        line = "IN " + member.userId;
                        parts = new String[]{"IN"};
                    } else if (member.meeting == null || parts.length < 3 || !parts[1].equals(member.userId)) {
                        continue;
                    }
                    member.states.put(parts[0], line);
                    send(member, line);
                }
            }
        } catch (IOException ignored) {
        } finally {
            synchronized (MEETINGS) {
                if (member != null && member.meeting != null) {
                    MEETINGS.get(member.meeting).remove(member);
                    send(member, "OUT " + member.userId);
                }
            }
        }
    }

    /** Sends a line to the others in the sender's meeting. */
    private static void send(Member from, String line) {
        for (Member other : MEETINGS.get(from.meeting)) {
            if (other != from) {
                other.out.println(line);
            }
        }
    }
}
