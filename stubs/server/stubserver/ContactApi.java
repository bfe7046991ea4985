// Contact endpoints of the replacement server (see StubServer): each user's contact list with memo
// names, user search, phone-number matching, and video-call invites handed to the push service.
// "stub/push" stands in for the push service's connection: the app's JPush stand-in fetches the
// pushes waiting for its alias (the lower-cased user id) there.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ContactApi {

    /** A device counts as online while it fetched its pushes within this time. */
    static final long ONLINE_MS = 15_000;

    /** Invite messages sent, by message id: the invited user and whether the app acknowledged it. */
    static final Map<String, Message> MESSAGES = new ConcurrentHashMap<>();

    static class Message {
        final String to;
        final String json;
        volatile boolean acked;

        Message(String to, String json) {
            this.to = to;
            this.json = json;
        }
    }

    static void register() {
        StubServer.on("vboard3/meeting/getContacts", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (user.contacts) {
                for (Map.Entry<String, String> entry : user.contacts.entrySet()) {
                    Registry.User contact = Registry.USERS.get(entry.getKey());
                    if (contact != null) {
                        all.add(userInfo(contact, entry.getValue()));
                    }
                }
            }
            int pageIndex = Math.max(1, intParam(call, "pageIndex", 1));
            int pageSize = Math.max(1, intParam(call, "pageSize", 20));
            int from = Math.min(all.size(), (pageIndex - 1) * pageSize);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("total", all.size());
            page.put("pages", (all.size() + pageSize - 1) / pageSize);
            page.put("pageIndex", pageIndex);
            page.put("objList", all.subList(from, Math.min(all.size(), from + pageSize)));
            return Api.okV3(page);
        }));
        StubServer.on("vboard3/meeting/addContact", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            Registry.User contact = Registry.USERS.get(call.param("userName").toLowerCase(Locale.ROOT));
            if (contact == null) {
                throw new Api.Failure(1024, "user does not exist");
            }
            if (contact == user) {
                throw new Api.Failure(4005, "you cannot add yourself");
            }
            if (user.contacts.putIfAbsent(contact.userId, "") != null) {
                throw new Api.Failure(4004, "contact already added");
            }
            return Api.okV3(null);
        }));
        StubServer.on("vboard3/meeting/deleteContact", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            if (user.contacts.remove(call.param("userName").toLowerCase(Locale.ROOT)) == null) {
                throw new Api.Failure(4003, "not a contact");
            }
            return Api.okV3(null);
        }));
        StubServer.on("vboard3/meeting/remarksContact", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String id = call.param("userName").toLowerCase(Locale.ROOT);
            if (user.contacts.replace(id, call.param("memoName").trim()) == null) {
                throw new Api.Failure(4003, "not a contact");
            }
            return Api.okV3(null);
        }));
        StubServer.on("vboard3/meeting/getUsers", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String keyword = call.param("userName").trim().toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            if (!keyword.isEmpty()) {
                for (Registry.User other : Registry.USERS.values()) {
                    if (other != user && (contains(other.userId, keyword) || contains(other.displayName, keyword)
                            || contains(other.phone, keyword) || contains(other.email, keyword))) {
                        found.add(withState(user, other));
                    }
                }
            }
            return Api.okV3(found);
        }));
        StubServer.on("vboard3/meeting/uploadContacts", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            List<Map<String, Object>> matched = new ArrayList<>();
            for (String number : call.param("contacts").split(",")) {
                number = number.trim();
                if (number.isEmpty()) {
                    continue;
                }
                for (Registry.User other : Registry.USERS.values()) {
                    if (other != user && number.equals(other.phone)) {
                        matched.add(withState(user, other));
                    }
                }
            }
            return Api.okV3(matched);
        }));
        StubServer.on("vboard3/message/meetingInvite", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String meetingId = call.param("meetingId");
            if (Registry.MEETINGS.get(meetingId) == null) {
                throw new Api.Failure(4002, "meeting does not exist");
            }
            // The push lists everyone the call is for (the caller first); it goes to the members online.
            List<Registry.User> reached = new ArrayList<>();
            List<Map<String, Object>> people = new ArrayList<>();
            people.add(person(user));
            List<Map<String, Object>> results = new ArrayList<>();
            for (String name : call.param("members").split(",")) {
                Registry.User member = name.trim().isEmpty() ? null : Registry.USERS.get(name.trim().toLowerCase(Locale.ROOT));
                if (member == null || member == user) {
                    results.add(pushResult(101, "no such user: " + name));
                    continue;
                }
                people.add(person(member));
                if (System.currentTimeMillis() - member.pushSeen > ONLINE_MS) {
                    results.add(pushResult(1011, member.userId + " is not online"));
                } else {
                    reached.add(member);
                    results.add(pushResult(0, ""));
                }
            }
            if (!reached.isEmpty()) {
                for (Registry.User member : reached) {
                    String id = UUID.randomUUID().toString();
                    Map<String, Object> content = new LinkedHashMap<>();
                    content.put("meetingId", meetingId);
                    content.put("host", user.userId);
                    content.put("contacts", people);
                    Map<String, Object> message = new LinkedHashMap<>();
                    message.put("id", id);
                    message.put("type", 1);
                    message.put("content", content);
                    String json = Api.GSON.toJson(message);
                    MESSAGES.put(id, new Message(member.userId, json));
                    member.pushes.add(json);
                }
            }
            Map<String, Object> pushResult = new LinkedHashMap<>();
            pushResult.put("result", results);
            return Api.okV3(pushResult);
        }));
        StubServer.on("vboard3/message/ackMessages", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            int acked = 0;
            for (String id : call.param("messageIds").split(",")) {
                Message message = MESSAGES.get(id.trim());
                if (message != null && message.to.equals(user.userId)) {
                    message.acked = true;
                    acked++;
                }
            }
            return Api.okV3(acked);
        }));
        // The push service: hands over (once) the pushes waiting for the alias and marks the device online.
        StubServer.on("stub/push", call -> {
            Registry.User user = Registry.USERS.get(call.param("alias").toLowerCase(Locale.ROOT));
            List<String> out = new ArrayList<>();
            if (user != null) {
                user.pushSeen = System.currentTimeMillis();
                for (String json : user.pushes) {
                    out.add(json);
                    user.pushes.remove(json);
                }
            }
            return out;
        });
        // Test hook: whether the app acknowledged a push message.
        StubServer.on("stub/pushAcked", call -> {
            Message message = MESSAGES.get(call.param("id"));
            return message != null && message.acked;
        });
    }

    static Map<String, Object> userInfo(Registry.User user, String memoName) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userName", user.userId);
        info.put("displayName", user.displayName);
        info.put("memoName", memoName == null || memoName.isEmpty() ? null : memoName);
        info.put("email", user.email);
        info.put("phoneNumber", phoneNumber(user.phone));
        return info;
    }

    /** A found user with state 1 when already a contact of the caller, else 0. */
    static Map<String, Object> withState(Registry.User caller, Registry.User other) {
        String memo = caller.contacts.get(other.userId);
        Map<String, Object> info = userInfo(other, memo);
        info.put("state", memo != null ? 1 : 0);
        return info;
    }

    static Map<String, Object> person(Registry.User user) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("userName", user.userId);
        person.put("displayName", user.displayName);
        return person;
    }

    static Map<String, Object> pushResult(int code, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("errorCode", code);
        result.put("errorMessage", message);
        return result;
    }

    static long phoneNumber(String phone) {
        return phone != null && phone.matches("\\d{1,18}") ? Long.parseLong(phone) : 0;
    }

    static boolean contains(String value, String keyword) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(keyword);
    }

    static int intParam(Api.Call call, String name, int fallback) {
        try {
            return Integer.parseInt(call.param(name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
