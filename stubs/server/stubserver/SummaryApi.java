// Meeting summary endpoints of the replacement server (see StubServer): what the meeting-info screen
// shows and edits, kept per meeting by its meetingSysId. Theme, start time and members come from the
// meeting; room, note, summary and the absence list are what the members typed in.
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SummaryApi {

    /** The typed-in part of a meeting's summary, and who has been in the meeting so far. */
    static class Summary {
        String theme;
        String room = "";
        String note = "";
        String summary = "";
        String absenceList = "";
        final Set<String> seen = new LinkedHashSet<>();
    }

    static final Map<String, Summary> SUMMARIES = new ConcurrentHashMap<>();

    static void register() {
        StubServer.on("vboard/sign/getMeetingSummary", Api.guarded(call -> {
            Registry.session(call);
            Registry.Meeting meeting = bySysId(call.param("meetingSysId"));
            Summary summary = summary(meeting);
            Map<String, Object> result = new LinkedHashMap<>();
            synchronized (summary) {
                Set<String> present = new LinkedHashSet<>();
                for (String member : meeting.identities.values()) {
                    present.add(displayName(member));
                }
                summary.seen.addAll(present);
                Set<String> left = new LinkedHashSet<>(summary.seen);
                left.removeAll(present);
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("sysId", meeting.sysId);
                fields.put("meetingSysId", meeting.sysId);
                fields.put("theme", summary.theme);
                fields.put("startTime", MeetingApi.SECONDS.format(Instant.ofEpochMilli(meeting.createdAt).atZone(ZoneId.systemDefault())));
                fields.put("endTime", "");
                fields.put("room", summary.room);
                fields.put("note", summary.note);
                fields.put("summary", summary.summary);
                fields.put("absenceList", summary.absenceList);
                result.put("meetingSummary", fields);
                result.put("memberCount", present.size());
                result.put("signInList", String.join(":", present));
                result.put("signOutList", String.join(":", left));
            }
            return Api.okV3(result);
        }));
        // Only the fields the app sends are changed; it leaves out the ones the user did not edit.
        StubServer.on("vboard/sign/modifyMeetingSummary", Api.guarded(call -> {
            Registry.session(call);
            Summary summary = summary(bySysId(call.param("meetingSysId")));
            synchronized (summary) {
                if (call.params.containsKey("theme")) {
                    summary.theme = call.param("theme");
                }
                if (call.params.containsKey("room")) {
                    summary.room = call.param("room");
                }
                if (call.params.containsKey("note")) {
                    summary.note = call.param("note");
                }
                if (call.params.containsKey("summary")) {
                    summary.summary = call.param("summary");
                }
                if (call.params.containsKey("absenceList")) {
                    summary.absenceList = call.param("absenceList");
                }
            }
            return Api.okV3(null);
        }));
    }

    static Registry.Meeting bySysId(String sysId) {
        for (Registry.Meeting meeting : Registry.MEETINGS.values()) {
            if (meeting.sysId.equals(sysId)) {
                return meeting;
            }
        }
        throw new Api.Failure(1012, "meeting does not exist");
    }

    static Summary summary(Registry.Meeting meeting) {
        return SUMMARIES.computeIfAbsent(meeting.sysId, id -> {
            Summary summary = new Summary();
            summary.theme = meeting.name == null ? "" : meeting.name;
            return summary;
        });
    }

    /** A member as the meeting lists it: a user's display name, or the name a guest joined with. */
    static String displayName(String member) {
        if (member.startsWith("guest:")) {
            return member.substring(6);
        }
        Registry.User user = Registry.USERS.get(member);
        return user == null || user.displayName == null ? member : user.displayName;
    }
}
