// Meeting endpoints of the replacement server (see StubServer): free meetings (4-digit ids) made
// by createVideoMeeting, joins that hand out an identity for the meeting server on meeting.example:7100,
// the free-trial days of a user, and the V3 schedule (weekly repeats, one-day cancellations, time
// clashes of a user and meeting-id conflicts between schedules).
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class MeetingApi {

    static final String MEETING_SERVER_IP = "meeting.example";
    static final String MEETING_SERVER_PORT = "7100";
    /** Free meetings: length of the trial and of one meeting. */
    static final int TRIAL_DAYS = 7;
    static final int FREE_MINUTES = 40;
    static final int MEMBER_LIMIT = 25;
    static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final AtomicInteger NEXT_VIDEO_ROOM = new AtomicInteger(81000);

    static void register() {
        StubServer.on("vboard/security/createVideoMeeting", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            if (experienceDays(user) <= 0) {
                throw new Api.Failure(1107, "free trial is over");
            }
            if (user.freeSince == null) {
                user.freeSince = LocalDate.now();
            }
            Registry.Meeting meeting = newMeeting(4);
            meeting.free = true;
            meeting.hostUserId = user.userId;
            meeting.name = call.param("name");
            meeting.password = call.param("password");
            return Api.ok(meetingInfo(meeting, null));
        }));
        StubServer.on("vboard/security/joinMeeting", Api.guarded(call -> {
            Registry.User user = call.token() == null ? null : Registry.TOKENS.get(call.token());
            Registry.Meeting meeting = Registry.MEETINGS.get(call.param("meetingId"));
            if (meeting == null) {
                if (call.param("meetingId").length() == 6) {
                    throw new Api.Failure(1109, "this is a VIP meeting id");
                }
                throw new Api.Failure(1105, "meeting id does not exist");
            }
            if (!meeting.free) {
                throw new Api.Failure(1109, "this is a VIP meeting id");
            }
            return Api.ok(join(meeting, user, call.param("password"), call.param("displayName")));
        }));
        StubServer.on("vboard/security/joinMeetingVip", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String meetingId = call.param("meetingId");
            if (meetingId.length() != 6) {
                throw new Api.Failure(1110, "VIP meeting ids have 6 digits");
            }
            Registry.Meeting meeting = Registry.MEETINGS.get(meetingId);
            if (meeting == null) {
                Registry.Schedule schedule = scheduleToOpen(meetingId);
                if (schedule == null) {
                    throw new Api.Failure(1105, "meeting id does not exist");
                }
                if (!schedule.password.equals(call.param("password"))) {
                    throw new Api.Failure(1043, "wrong meeting id or password");
                }
                meeting = new Registry.Meeting(meetingId);
                meeting.password = schedule.password;
                meeting.name = schedule.theme;
                meeting.hostUserId = schedule.hostUserId;
                Registry.Meeting earlier = Registry.MEETINGS.putIfAbsent(meetingId, meeting);
                meeting = earlier != null ? earlier : meeting;
            }
            return Api.ok(join(meeting, user, call.param("password"), call.param("displayName")));
        }));
        StubServer.on("vboard/security/getVideoMeetingId", Api.guarded(call -> {
            Registry.Meeting meeting = live(call.param("meetingId"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("videoMeetingId", String.valueOf(videoRoom(meeting)));
            return Api.ok(result);
        }));
        StubServer.on("vboard/security/getUserExperience", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("firstCreate", user.freeSince == null);
            result.put("freeVideoTime", FREE_MINUTES);
            result.put("experienceDays", experienceDays(user));
            return Api.ok(result);
        }));
        StubServer.on("vboard/security/exitMeeting", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            Registry.Meeting meeting = live(call.param("meetingId"));
            meeting.identities.values().removeIf(user.userId::equals);
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/kickMeetingMember", Api.guarded(call -> {
            Registry.Meeting meeting = hosted(call, live(call.param("meetingId")), 1030);
            meeting.identities.values().removeIf(call.param("userId")::equalsIgnoreCase);
            MeetingSocketServer.closeMember(meeting.meetingId, call.param("userId"), 9);
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/closeMeeting", Api.guarded(call -> {
            Registry.Meeting meeting = hosted(call, live(call.param("meetingId")), 103);
            Registry.MEETINGS.remove(meeting.meetingId);
            MeetingSocketServer.closeMeeting(meeting.meetingId, 13);
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/lockMeeting", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            // The request names no meeting: it is the one the user is in as host.
            Registry.Meeting meeting = Registry.MEETINGS.values().stream()
                    .filter(m -> user.userId.equals(m.hostUserId) && m.identities.containsValue(user.userId))
                    .findFirst().orElseThrow(() -> new Api.Failure(1064, "no permission to lock"));
            meeting.locked = Boolean.parseBoolean(call.param("isLocked"));
            MeetingSocketServer.statusChanged(meeting.meetingId);
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/getInvitationCode", Api.guarded(call -> {
            Registry.Meeting meeting = live(call.param("meetingId"));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("invitationCode", meeting.invitationCode);
            result.put("meetingId", Integer.parseInt(meeting.meetingId));
            return Api.ok(result);
        }));

        StubServer.on("vboard3/meeting/checkMeetingClash", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            LocalDateTime start = time(call.param("startTime"));
            Registry.Schedule clash = firstOverlap(visibleTo(user), start, minutes(call.param("duration")), false, null);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("clash", clash != null);
            result.put("lastMeeting", clash == null ? "" : clash.theme);
            return Api.okV3(result);
        }));
        StubServer.on("vboard3/meeting/attendMeeting", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            Registry.Schedule schedule = new Registry.Schedule();
            schedule.hostUserId = user.userId;
            fill(schedule, call);
            Registry.SCHEDULES.add(schedule);
            return Api.okV3(scheduleResult(schedule));
        }));
        StubServer.on("vboard3/meeting/modifyMeeting", Api.guarded(call -> {
            Registry.Schedule schedule = owned(call);
            fill(schedule, call);
            return Api.okV3(scheduleResult(schedule));
        }));
        StubServer.on("vboard3/meeting/deleteMeeting", Api.guarded(call -> {
            Registry.Schedule schedule = owned(call);
            if (Boolean.parseBoolean(call.param("onlyOnce")) && Boolean.parseBoolean(schedule.week)
                    && !call.param("deleteDate").isEmpty()) {
                schedule.skippedDates.add(LocalDate.parse(call.param("deleteDate")).toString());
            } else {
                Registry.SCHEDULES.remove(schedule);
            }
            return Api.okV3(null);
        }));
        StubServer.on("vboard3/meeting/getAttendDays", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            return Api.okV3(attendDays(visibleTo(user), call));
        }));
        StubServer.on("vboard3/meeting/getAttendDaysByMeetingId", Api.guarded(call -> {
            Registry.session(call);
            return Api.okV3(attendDays(withMeetingId(call.param("meetingId")), call));
        }));
        StubServer.on("vboard3/meeting/getMeetingsByDate", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            List<Map<String, Object>> list = meetingsOn(user, LocalDate.parse(call.param("date")));
            if (!Boolean.parseBoolean(call.param("history"))) {
                list.removeIf(m -> Integer.valueOf(2).equals(m.get("state")));
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("meetingList", list);
            return Api.okV3(result);
        }));
        StubServer.on("vboard3/meeting/getMeetingsByMeetingId", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String meetingId = call.param("meetingId");
            if (!meetingId.matches("\\d{6}")) {
                throw new Api.Failure(4000, "meeting id must have 6 digits");
            }
            List<Registry.Schedule> schedules = withMeetingId(meetingId);
            for (Registry.Schedule s : schedules) {
                if (s.hostUserId.equals(user.userId) && !s.password.equals(call.param("password"))) {
                    throw new Api.Failure(4006, "wrong meeting id or password");
                }
            }
            LocalDate date = LocalDate.parse(call.param("date"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Registry.Schedule s : schedules) {
                if (occursOn(s, date)) {
                    Map<String, Object> bean = new LinkedHashMap<>();
                    LocalDateTime start = date.atTime(time(s.startTime).toLocalTime());
                    bean.put("sysId", s.sysId);
                    bean.put("startTime", start.format(SECONDS));
                    bean.put("endTime", start.plusMinutes(s.duration).format(SECONDS));
                    bean.put("state", state(start, s.duration));
                    list.add(bean);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("meetingList", list);
            return Api.okV3(result);
        }));
        StubServer.on("vboard3/meeting/getAttendMeetingInfo", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            Registry.Schedule s = bySysId(call.param("sysId"));
            if (s == null || !visibleTo(user).contains(s)) {
                throw new Api.Failure(4002, "the meeting no longer exists");
            }
            LocalDateTime start = nextStart(s, LocalDateTime.now());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("sysId", s.sysId);
            result.put("meetingId", s.meetingId);
            result.put("password", s.password);
            result.put("theme", s.theme);
            result.put("startTime", start.format(SECONDS));
            result.put("endTime", start.plusMinutes(s.duration).format(SECONDS));
            result.put("duration", s.duration);
            result.put("week", Boolean.parseBoolean(s.week));
            result.put("sponsor", displayName(s.hostUserId));
            result.put("invitationCode", s.invitationCode);
            List<Map<String, Object>> participants = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            ids.add(s.hostUserId);
            ids.addAll(s.attendeeUserIds);
            for (String id : ids) {
                Registry.User u = Registry.USERS.get(id);
                Map<String, Object> p = new LinkedHashMap<>();
                p.put("sysId", s.sysId);
                p.put("attendId", participants.size() + 1);
                p.put("userName", id);
                p.put("displayName", u == null ? id : u.displayName);
                p.put("email", u == null ? null : u.email);
                p.put("phoneNumber", u == null || u.phone == null || !u.phone.matches("\\d{1,18}") ? 0 : Long.parseLong(u.phone));
                participants.add(p);
            }
            result.put("participantNum", participants.size());
            result.put("participantList", participants);
            return Api.okV3(result);
        }));
    }

    // ---- live meetings ----

    /** A new meeting under a free id of the given number of digits. */
    static Registry.Meeting newMeeting(int digits) {
        int low = digits == 4 ? 1000 : 100000;
        for (int i = 0; i < 1000; i++) {
            String id = String.valueOf(ThreadLocalRandom.current().nextInt(low, low * 10));
            Registry.Meeting meeting = new Registry.Meeting(id);
            if (Registry.MEETINGS.putIfAbsent(id, meeting) == null) {
                return meeting;
            }
        }
        throw new Api.Failure(1104, "no free meeting id");
    }

    static Registry.Meeting live(String meetingId) {
        Registry.Meeting meeting = Registry.MEETINGS.get(meetingId);
        if (meeting == null) {
            throw new Api.Failure(1012, "meeting does not exist");
        }
        return meeting;
    }

    static Registry.Meeting hosted(Api.Call call, Registry.Meeting meeting, int code) {
        if (!Registry.session(call).userId.equals(meeting.hostUserId)) {
            throw new Api.Failure(code, "only the host may do this");
        }
        return meeting;
    }

    static Map<String, Object> join(Registry.Meeting meeting, Registry.User user, String password, String displayName) {
        if (meeting.password != null && !meeting.password.isEmpty() && !meeting.password.equals(password)) {
            throw new Api.Failure(1043, "wrong meeting id or password");
        }
        if (meeting.locked && (user == null || !user.userId.equals(meeting.hostUserId))) {
            throw new Api.Failure(1031, "meeting is locked");
        }
        if (meeting.identities.size() >= MEMBER_LIMIT) {
            throw new Api.Failure(1036, "meeting is full");
        }
        String identity = UUID.randomUUID().toString().replace("-", "");
        meeting.identities.put(identity, user != null ? user.userId : "guest:" + displayName);
        return meetingInfo(meeting, identity);
    }

    static Map<String, Object> meetingInfo(Registry.Meeting meeting, String identity) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("meetingId", meeting.meetingId);
        info.put("meetingSysId", meeting.sysId);
        info.put("identity", identity);
        info.put("meetingServerIp", MEETING_SERVER_IP);
        info.put("meetingServerPort", MEETING_SERVER_PORT);
        info.put("zegoRoomId", meeting.sysId);
        info.put("spec", MEMBER_LIMIT);
        info.put("isFree", meeting.free);
        int left = (int) (FREE_MINUTES * 60 - (System.currentTimeMillis() - meeting.createdAt) / 1000);
        info.put("remainingSeconds", meeting.free ? Math.max(0, left) : 0);
        info.put("limit", meeting.free ? FREE_MINUTES : 0);
        info.put("host", identity != null && meeting.hostUserId != null && meeting.hostUserId.equals(meeting.identities.get(identity)));
        info.put("videoMeetingId", identity == null ? null : String.valueOf(videoRoom(meeting)));
        return info;
    }

    static synchronized int videoRoom(Registry.Meeting meeting) {
        if (meeting.videoMeetingId == 0) {
            meeting.videoMeetingId = NEXT_VIDEO_ROOM.incrementAndGet();
        }
        return meeting.videoMeetingId;
    }

    /** Trial days left: the full trial before the first free meeting, then counting down from that day. */
    static long experienceDays(Registry.User user) {
        if (user.freeSince == null) {
            return TRIAL_DAYS;
        }
        return Math.max(0, TRIAL_DAYS - ChronoUnit.DAYS.between(user.freeSince, LocalDate.now()));
    }

    /** The schedule a VIP join opens: one whose occurrence today is in its join window, else any today, else any. */
    static Registry.Schedule scheduleToOpen(String meetingId) {
        LocalDateTime now = LocalDateTime.now();
        Registry.Schedule found = null;
        for (Registry.Schedule s : withMeetingId(meetingId)) {
            if (occursOn(s, now.toLocalDate())) {
                LocalDateTime start = now.toLocalDate().atTime(time(s.startTime).toLocalTime());
                if (!now.isBefore(start.minusMinutes(30)) && now.isBefore(start.plusMinutes(s.duration))) {
                    return s;
                }
                found = s;
            } else if (found == null) {
                found = s;
            }
        }
        return found;
    }

    // ---- schedules ----

    /** Reads and checks the form of attendMeeting / modifyMeeting into the schedule. */
    static void fill(Registry.Schedule schedule, Api.Call call) {
        String meetingId = call.param("meetingId");
        String password = call.param("password");
        if (!meetingId.matches("\\d{6}")) {
            throw new Api.Failure(4000, "meeting id must have 6 digits");
        }
        if (!password.isEmpty() && !password.matches("\\d{4,8}")) {
            throw new Api.Failure(4001, "meeting password must have 4 to 8 digits");
        }
        if (call.param("theme").isEmpty()) {
            throw new Api.Failure(102, "theme is empty");
        }
        LocalDateTime start = time(call.param("startTime"));
        int duration = minutes(call.param("duration"));
        boolean week = Boolean.parseBoolean(call.param("week"));
        List<Registry.Schedule> others = new ArrayList<>(withMeetingId(meetingId));
        others.remove(schedule);
        Registry.Schedule taken = firstOverlap(others, start, duration, week, schedule);
        if (taken != null) {
            throw new Api.Failure(4007, "meeting id is taken at that time by [" + displayName(taken.hostUserId) + "]");
        }
        List<String> attendees = new ArrayList<>();
        for (String name : call.param("members").split(",")) {
            Registry.User u = name.isBlank() ? null : Registry.byAccount(name.trim());
            if (u != null && !u.userId.equals(schedule.hostUserId) && !attendees.contains(u.userId)) {
                attendees.add(u.userId);
            }
        }
        schedule.theme = call.param("theme");
        schedule.meetingId = meetingId;
        schedule.password = password;
        schedule.startTime = start.format(SECONDS);
        schedule.duration = duration;
        schedule.week = String.valueOf(week);
        schedule.attendeeUserIds.clear();
        schedule.attendeeUserIds.addAll(attendees);
        if (!week) {
            schedule.skippedDates.clear();
        }
    }

    static Map<String, Object> scheduleResult(Registry.Schedule schedule) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("sysId", schedule.sysId);
        result.put("invitationCode", schedule.invitationCode);
        return result;
    }

    static Registry.Schedule owned(Api.Call call) {
        Registry.User user = Registry.session(call);
        Registry.Schedule schedule = bySysId(call.param("sysId"));
        if (schedule == null) {
            throw new Api.Failure(4002, "the meeting no longer exists");
        }
        if (!schedule.hostUserId.equals(user.userId)) {
            throw new Api.Failure(103, "only the creator may change the meeting");
        }
        return schedule;
    }

    static Registry.Schedule bySysId(String sysId) {
        for (Registry.Schedule s : Registry.SCHEDULES) {
            if (String.valueOf(s.sysId).equals(sysId)) {
                return s;
            }
        }
        return null;
    }

    static List<Registry.Schedule> visibleTo(Registry.User user) {
        List<Registry.Schedule> list = new ArrayList<>();
        for (Registry.Schedule s : Registry.SCHEDULES) {
            if (user.userId.equals(s.hostUserId) || s.attendeeUserIds.contains(user.userId)) {
                list.add(s);
            }
        }
        return list;
    }

    static List<Registry.Schedule> withMeetingId(String meetingId) {
        List<Registry.Schedule> list = new ArrayList<>();
        for (Registry.Schedule s : Registry.SCHEDULES) {
            if (s.meetingId.equals(meetingId)) {
                list.add(s);
            }
        }
        return list;
    }

    /** Whether the schedule has an occurrence starting on the date (weekly ones on the same weekday from their first day). */
    public static boolean occursOn(Registry.Schedule s, LocalDate date) {
        LocalDate first = time(s.startTime).toLocalDate();
        if (!Boolean.parseBoolean(s.week)) {
            return first.equals(date);
        }
        return !date.isBefore(first) && date.getDayOfWeek() == first.getDayOfWeek()
                && !s.skippedDates.contains(date.toString());
    }

    /** The start of the occurrence not yet ended at the time (a single meeting: its only start). */
    static LocalDateTime nextStart(Registry.Schedule s, LocalDateTime now) {
        LocalDateTime start = time(s.startTime);
        if (!Boolean.parseBoolean(s.week)) {
            return start;
        }
        LocalDate day = now.toLocalDate().isAfter(start.toLocalDate()) ? now.toLocalDate() : start.toLocalDate();
        for (int i = 0; i < 400; i++, day = day.plusDays(1)) {
            LocalDateTime at = day.atTime(start.toLocalTime());
            if (occursOn(s, day) && at.plusMinutes(s.duration).isAfter(now)) {
                return at;
            }
        }
        return start;
    }

    /**
     * The first schedule with an occurrence overlapping [start, start + duration); with weekly, the
     * new meeting's later weeks count too (checked over a year).
     */
    static Registry.Schedule firstOverlap(List<Registry.Schedule> schedules, LocalDateTime start, int duration, boolean weekly, Registry.Schedule skip) {
        int weeks = weekly ? 53 : 1;
        for (int w = 0; w < weeks; w++) {
            LocalDateTime from = start.plusWeeks(w);
            LocalDateTime to = from.plusMinutes(duration);
            for (Registry.Schedule s : schedules) {
                if (s == skip) {
                    continue;
                }
                // An occurrence may begin the day before and run past midnight.
                for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
                    if (occursOn(s, day)) {
                        LocalDateTime other = day.atTime(time(s.startTime).toLocalTime());
                        if (other.isBefore(to) && from.isBefore(other.plusMinutes(s.duration))) {
                            return s;
                        }
                    }
                }
            }
        }
        return null;
    }

    static Map<String, Object> attendDays(List<Registry.Schedule> schedules, Api.Call call) {
        List<String> days = new ArrayList<>();
        LocalDate end = LocalDate.parse(call.param("endDate"));
        LocalDate day = LocalDate.parse(call.param("startDate"));
        for (int i = 0; !day.isAfter(end) && i < 400; i++, day = day.plusDays(1)) {
            for (Registry.Schedule s : schedules) {
                if (occursOn(s, day)) {
                    days.add(day.toString());
                    break;
                }
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("attendDays", days);
        return result;
    }

    /**
     * The user's meetings starting on the date, by start time, as the app's MeetingListBean:
     * state 0 not started, 1 running, 2 ended; conflict when it overlaps another of that day.
     */
    public static List<Map<String, Object>> meetingsOn(Registry.User user, LocalDate date) {
        List<Registry.Schedule> mine = visibleTo(user);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Registry.Schedule s : mine) {
            if (!occursOn(s, date)) {
                continue;
            }
            LocalDateTime start = date.atTime(time(s.startTime).toLocalTime());
            LocalDateTime end = start.plusMinutes(s.duration);
            List<Registry.Schedule> others = new ArrayList<>(mine);
            others.remove(s);
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("sysId", s.sysId);
            bean.put("createBy", s.hostUserId);
            bean.put("theme", s.theme);
            bean.put("meetingId", s.meetingId);
            bean.put("password", s.password);
            bean.put("startTime", start.format(SECONDS));
            bean.put("endTime", end.format(SECONDS));
            bean.put("state", state(start, s.duration));
            bean.put("conflict", firstOverlap(others, start, s.duration, false, null) != null);
            bean.put("crossDay", (int) ChronoUnit.DAYS.between(date, end.minusSeconds(1).toLocalDate()));
            list.add(bean);
        }
        list.sort((a, b) -> ((String) a.get("startTime")).compareTo((String) b.get("startTime")));
        return list;
    }

    static int state(LocalDateTime start, int duration) {
        LocalDateTime now = LocalDateTime.now();
        return now.isBefore(start) ? 0 : now.isBefore(start.plusMinutes(duration)) ? 1 : 2;
    }

    /** "yyyy-MM-dd HH:mm" as the app sends it, or with seconds as stored. */
    static LocalDateTime time(String text) {
        try {
            return LocalDateTime.parse(text.trim(), text.trim().length() > 16 ? SECONDS : MINUTES);
        } catch (RuntimeException e) {
            throw new Api.Failure(102, "bad time " + text);
        }
    }

    static int minutes(String text) {
        try {
            int minutes = Integer.parseInt(text.trim());
            if (minutes > 0) {
                return minutes;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Api.Failure(102, "bad duration " + text);
    }

    static String displayName(String userId) {
        Registry.User user = Registry.USERS.get(userId);
        return user == null || user.displayName == null || user.displayName.isEmpty() ? userId : user.displayName;
    }
}
