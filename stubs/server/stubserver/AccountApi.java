// Account endpoints of the replacement server (see StubServer), plus the two stand-in hooks of
// the outside world: "stub/users" (an account made by the operator) and "stub/outbox" (the codes
// the SMS and email gateway would have delivered).
package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountApi {

    static void register() {
        StubServer.on("stub/users", Api.guarded(call -> {
            Registry.User user = Registry.addUser(call.param("userId"), call.param("password"),
                    call.param("displayName"), emptyToNull(call.param("phone")), emptyToNull(call.param("email")));
            return Api.ok(loginInfo(user, null));
        }));
        StubServer.on("stub/outbox", call -> {
            List<String> codes = Registry.OUTBOX.get(call.param("to"));
            return codes == null || codes.isEmpty() ? "" : codes.get(codes.size() - 1);
        });
        StubServer.on("vboard/user/account/login", Api.guarded(call -> {
            Registry.User user = Registry.byAccount(call.param("account"));
            if (user == null) {
                throw new Api.Failure(1024, "account does not exist");
            }
            if (!user.password.equals(call.param("password"))) {
                throw new Api.Failure(1001, "wrong account or password");
            }
            return Api.ok(loginInfo(user, Registry.newToken(user)));
        }));
        StubServer.on("vboard/security/refreshToken", Api.guarded(call -> {
            Registry.session(call);
            return Api.ok(call.token());
        }));
        StubServer.on("vboard/security/removeToken", Api.guarded(call -> {
            Registry.session(call);
            Registry.TOKENS.remove(call.token());
            return Api.ok(null);
        }));
    }

    static Map<String, Object> loginInfo(Registry.User user, String token) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("accessToken", token);
        info.put("userId", user.userId);
        info.put("displayName", user.displayName);
        info.put("cellPhone", user.phone);
        info.put("email", user.email);
        return info;
    }

    static String emptyToNull(String value) {
        return value.isEmpty() ? null : value;
    }
}
