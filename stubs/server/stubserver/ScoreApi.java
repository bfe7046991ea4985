// Meeting rating endpoint of the replacement server (see StubServer): after a meeting a member sends
// stars (0 = unrated, up to 5) for audio, video, writing and working together plus a comment; the
// last rating of each user per meeting is kept. Hook for tests: GET stub/scores?meetingSysId=...
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScoreApi {

    /** meetingSysId → (userId → rating) */
    static final Map<String, Map<String, Map<String, Object>>> SCORES = new ConcurrentHashMap<>();

    static void register() {
        StubServer.on("vboard/score/meetingScore", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String sysId = call.param("meetingSysId");
            if (sysId == null || sysId.isEmpty()) {
                throw new Api.Failure(1105, "no meeting to rate");
            }
            Map<String, Object> rating = new LinkedHashMap<>();
            for (String name : new String[]{"audioScore", "videoScore", "writeScore", "collaborativeScore"}) {
                int stars = Integer.parseInt(call.param(name));
                if (stars < 0 || stars > 5) {
                    throw new Api.Failure(1001, name + " must be 0 to 5");
                }
                rating.put(name, stars);
            }
            rating.put("feedback", call.param("feedback") == null ? "" : call.param("feedback"));
            SCORES.computeIfAbsent(sysId, id -> new ConcurrentHashMap<>()).put(user.userId, rating);
            return Api.ok(null);
        }));
        StubServer.on("stub/scores", Api.guarded(call -> {
            Map<String, Map<String, Object>> ratings = SCORES.get(call.param("meetingSysId"));
            return Api.ok(ratings == null ? new ArrayList<>() : new ArrayList<>(ratings.values()));
        }));
    }
}
