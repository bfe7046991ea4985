// Home-tab endpoint of the replacement server (see StubServer): the logged-in user's meetings of
// today, from the schedules MeetingApi keeps (hosted or attended, weekly repeats included).
package stubserver;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

public class TodayApi {

    static void register() {
        StubServer.on("vboard3/meeting/getTodayMeetings", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("meetingList", MeetingApi.meetingsOn(user, LocalDate.now()));
            return Api.okV3(result);
        }));
    }
}
