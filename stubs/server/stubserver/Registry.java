// The replacement server's shared state (see StubServer): users, their tokens, and the
// verification codes it has "sent" (read back through the outbox, standing in for SMS and email).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Registry {

    public static class User {
        public final String userId;
        public String password;
        public String displayName;
        public String phone;
        public String email;
        /** Day of the user's first free meeting (start of the free trial); null before it. */
        public java.time.LocalDate freeSince;
        /** Contacts of this user: contact's userId -> memo name ("" = none), in the order added. */
        public final Map<String, String> contacts = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
        /** Pushes (JSON messages) waiting for this user's device, and when the device last fetched them. */
        public final List<String> pushes = new java.util.concurrent.CopyOnWriteArrayList<>();
        public volatile long pushSeen;

        User(String userId, String password, String displayName, String phone, String email) {
            this.userId = userId;
            this.password = password;
            this.displayName = displayName;
            this.phone = phone;
            this.email = email;
        }
    }

    /** A meeting: made by create or schedule, joined by id and password, held by the meeting server. */
    public static class Meeting {
        public final String meetingId;
        public final String sysId = UUID.randomUUID().toString();
        public String password;
        public String name;
        public String hostUserId;
        public boolean free;
        /** Meeting-server identities handed out by create/join (MeetingInfo.identity) → the user's id. */
        public final Map<String, String> identities = new ConcurrentHashMap<>();
        public final long createdAt = System.currentTimeMillis();
        public boolean locked;
        public String invitationCode = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        /** The video room id the app enters (MeetingInfo.videoMeetingId). */
        public int videoMeetingId;

        public Meeting(String meetingId) {
            this.meetingId = meetingId;
        }
    }

    /** A scheduled meeting (made by vboard3 schedule, listed by getTodayMeetings). */
    public static class Schedule {
        /** the app reads schedule sysIds as numbers */
        public final long sysId = NEXT_SCHEDULE_ID.incrementAndGet();
        public String theme;
        public String meetingId;
        public String password;
        /** "yyyy-MM-dd HH:mm:ss" */
        public String startTime;
        /** minutes */
        public int duration;
        public String hostUserId;
        public final List<String> attendeeUserIds = new ArrayList<>();
        /** weekly repeat flag as the app sends it */
        public String week;
        /** Days ("yyyy-MM-dd") of a weekly series cancelled one at a time. */
        public final java.util.Set<String> skippedDates = ConcurrentHashMap.newKeySet();
        public String invitationCode = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    static final java.util.concurrent.atomic.AtomicLong NEXT_SCHEDULE_ID = new java.util.concurrent.atomic.AtomicLong(1000);
    /** Scheduled meetings, oldest first. */
    public static final List<Schedule> SCHEDULES = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Meetings by their id (the 4- or 6-digit number users type). */
    public static final Map<String, Meeting> MEETINGS = new ConcurrentHashMap<>();
    public static final Map<String, User> USERS = new ConcurrentHashMap<>();
    public static final Map<String, User> TOKENS = new ConcurrentHashMap<>();
    /** Codes sent, by phone number or email address, newest last. */
    public static final Map<String, List<String>> OUTBOX = new ConcurrentHashMap<>();

    public static synchronized User addUser(String userId, String password, String displayName, String phone, String email) {
        String id = userId.toLowerCase();
        if (USERS.containsKey(id) || (phone != null && byAccount(phone) != null) || (email != null && byAccount(email) != null)) {
            throw new Api.Failure(1022, "account exists");
        }
        User user = new User(id, password, displayName, phone, email);
        USERS.put(id, user);
        return user;
    }

    /** The user whose id, phone number or email is the given account. */
    public static User byAccount(String account) {
        for (User user : USERS.values()) {
            if (user.userId.equalsIgnoreCase(account) || account.equals(user.phone) || account.equalsIgnoreCase(String.valueOf(user.email))) {
                return user;
            }
        }
        return null;
    }

    public static String newToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user);
        return token;
    }

    /** The user of a call's token; a missing or unknown token is the app's "token invalid" (106). */
    public static User session(Api.Call call) {
        String token = call.token();
        User user = token == null ? null : TOKENS.get(token);
        if (user == null) {
            throw new Api.Failure(106, "access token invalid");
        }
        return user;
    }

    public static String sendCode(String to) {
        String code = String.valueOf(100000 + (int) (Math.random() * 900000));
        OUTBOX.computeIfAbsent(to, k -> new ArrayList<>()).add(code);
        return code;
    }

    /** Whether the code is the last one sent to the address; a used code is spent. */
    public static boolean takeCode(String to, String code) {
        List<String> codes = OUTBOX.get(to);
        if (codes == null || codes.isEmpty() || !codes.get(codes.size() - 1).equals(code)) {
            return false;
        }
        codes.clear();
        return true;
    }
}
