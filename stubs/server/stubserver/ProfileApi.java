// Profile endpoints of the replacement server (see StubServer): verification codes, the exists
// checks, login by phone code, register by email, reset and change password, the bound phone and
// email, display name, the fingerprint password check, and the WeChat login/bind/register calls.
// "stub/wechat/code" stands in for WeChat's own sign-in: it hands out the one-time code the
// WeChat app would give the app for a WeChat account (openid).
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileApi {

    /** WeChat auth codes not yet used → openid. */
    static final Map<String, String> WECHAT_CODES = new ConcurrentHashMap<>();
    /** WeChat nick names by openid. */
    static final Map<String, String> WECHAT_NICKS = new ConcurrentHashMap<>();
    /** openid → userId of the account it is bound to. */
    static final Map<String, String> WECHAT_BINDINGS = new ConcurrentHashMap<>();
    /** Tokens of WeChat sign-ins not bound yet → openid. */
    static final Map<String, String> WECHAT_PENDING = new ConcurrentHashMap<>();
    /** Phone numbers whose code a pending WeChat sign-in has passed → openid. */
    static final Map<String, String> WECHAT_CHECKED_PHONES = new ConcurrentHashMap<>();

    static void register() {
        StubServer.on("vboard/user/phone/isExist", Api.guarded(call ->
                Api.ok(exist(Registry.byAccount(call.param("phoneNumber")) != null))));
        StubServer.on("vboard/user/email/isExist", Api.guarded(call ->
                Api.ok(exist(Registry.byAccount(call.param("email")) != null))));
        StubServer.on("vboard/security/isUserIdExist", Api.guarded(call ->
                Api.ok(exist(Registry.USERS.containsKey(call.param("userId").toLowerCase())))));

        // type 0 login/register, 1 forgot password, 2 change the bound phone or email
        StubServer.on("vboard/user/phone/getVerifyCode", Api.guarded(call -> {
            String phone = required(call, "phoneNumber");
            boolean exists = Registry.byAccount(phone) != null;
            String type = call.param("type");
            if ("1".equals(type) && !exists) {
                throw new Api.Failure(1115, "phone number not registered");
            }
            if ("2".equals(type) && exists) {
                throw new Api.Failure(1065, "phone number taken");
            }
            Registry.sendCode(phone);
            return Api.ok(null);
        }));
        StubServer.on("vboard/user/email/getVerifyCode", Api.guarded(call -> {
            String email = required(call, "email").toLowerCase();
            boolean exists = Registry.byAccount(email) != null;
            String type = call.param("type");
            if ("1".equals(type) && !exists) {
                throw new Api.Failure(1116, "email not registered");
            }
            if (!"1".equals(type) && exists) {
                throw new Api.Failure(1066, "email taken");
            }
            Registry.sendCode(email);
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/checkVerificationCode2", Api.guarded(call -> {
            checkCode(call.param("phoneNumber"), call.param("verificationCode"), false);
            return Api.ok(null);
        }));
        StubServer.on("vboard/email/checkVerificationCode", Api.guarded(call -> {
            checkCode(call.param("email").toLowerCase(), call.param("verificationCode"), false);
            return Api.ok(null);
        }));

        // Login by SMS code: an unknown number gets an account on first login.
        StubServer.on("vboard/user/phone/login", Api.guarded(call -> {
            String phone = required(call, "phoneNumber");
            checkCode(phone, call.param("code"), true);
            Registry.User user = Registry.byAccount(phone);
            if (user == null) {
                user = Registry.addUser(phone, UUID.randomUUID().toString(), phone, phone, null);
            }
            return Api.ok(AccountApi.loginInfo(user, Registry.newToken(user)));
        }));
        StubServer.on("vboard/user/email/reg", Api.guarded(call -> {
            String email = required(call, "email").toLowerCase();
            String password = required(call, "password");
            if (Registry.byAccount(email) != null) {
                throw new Api.Failure(1066, "email taken");
            }
            checkCode(email, call.param("code"), true);
            Registry.User user = Registry.addUser(email, password, email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@')), null, email);
            return Api.ok(AccountApi.loginInfo(user, Registry.newToken(user)));
        }));
        // The older register screens: the code was checked the step before (checkVerificationCode2).
        StubServer.on("vboard/user/phone/reg", Api.guarded(call -> {
            String phone = required(call, "phoneNumber");
            if (Registry.byAccount(phone) != null) {
                throw new Api.Failure(1065, "phone number taken");
            }
            checkCode(phone, call.param("code"), true);
            String userId = call.param("userName").isEmpty() ? phone : call.param("userName");
            String name = call.param("displayName").isEmpty() ? userId : call.param("displayName");
            Registry.User user = Registry.addUser(userId, required(call, "password"), name, phone, null);
            return Api.ok(AccountApi.loginInfo(user, Registry.newToken(user)));
        }));
        StubServer.on("vboard/user/email/restPassword", Api.guarded(call ->
                resetPassword(call, call.param("email").toLowerCase(), 1116)));
        StubServer.on("vboard/user/phone/restPassword", Api.guarded(call ->
                resetPassword(call, call.param("phoneNumber"), 1115)));

        StubServer.on("vboard/security/changePassword", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            if (!user.password.equals(call.param("oldPassword"))) {
                throw new Api.Failure(1069, "old password wrong");
            }
            user.password = required(call, "password");
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/updateUserInfo", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String name = call.param("displayName").trim();
            if (name.isEmpty()) {
                throw new Api.Failure(1034, "name empty");
            }
            user.displayName = name;
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/biometric/checkPassword", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            if (!user.password.equals(call.param("password"))) {
                throw new Api.Failure(1001, "wrong password");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("userId", user.userId);
            return Api.ok(result);
        }));
        StubServer.on("vboard/email/resetEmail", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String email = required(call, "email").toLowerCase();
            if (Registry.byAccount(email) != null) {
                throw new Api.Failure(1066, "email taken");
            }
            checkCode(email, call.param("verificationCode"), true);
            user.email = email;
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/resetPhoneNumber", Api.guarded(call -> {
            Registry.User user = Registry.session(call);
            String phone = required(call, "phoneNumber");
            if (Registry.byAccount(phone) != null) {
                throw new Api.Failure(1065, "phone number taken");
            }
            checkCode(phone, call.param("verificationCode"), true);
            user.phone = phone;
            return Api.ok(null);
        }));
        StubServer.on("vboard/security/getPermissions", Api.guarded(call -> {
            Registry.session(call);
            return Api.ok(new Object[]{java.util.Collections.singletonMap("name", "8003")});
        }));

        registerWechat();
    }

    private static void registerWechat() {
        StubServer.on("stub/wechat/code", call -> {
            String openid = call.param("openid");
            String code = UUID.randomUUID().toString().replace("-", "");
            WECHAT_CODES.put(code, openid);
            WECHAT_NICKS.put(openid, call.param("nickName").isEmpty() ? openid : call.param("nickName"));
            return code;
        });
        StubServer.on("vboard/wechat/android/login", Api.guarded(call -> {
            String openid = WECHAT_CODES.remove(call.param("code"));
            if (openid == null) {
                throw new Api.Failure(102, "wechat code invalid");
            }
            String userId = WECHAT_BINDINGS.get(openid);
            if (userId != null && Registry.USERS.containsKey(userId)) {
                Registry.User user = Registry.USERS.get(userId);
                return wechat(wechatUser(user, Registry.newToken(user), openid));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            WECHAT_PENDING.put(token, openid);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("bind", false);
            info.put("nickName", WECHAT_NICKS.get(openid));
            info.put("accessToken", token);
            return wechat(info);
        }));
        StubServer.on("vboard/wechat/getVerifyCode", Api.guarded(call -> {
            pendingOpenid(call);
            Registry.sendCode(required(call, "phoneNumber"));
            return wechat(null);
        }));
        // The phone's code passed: a registered number binds its account, a new one waits for reg.
        StubServer.on("vboard/wechat/checkPhoneNumber", Api.guarded(call -> {
            String openid = pendingOpenid(call);
            String phone = required(call, "phoneNumber");
            checkCode(phone, call.param("code"), true);
            Registry.User user = Registry.byAccount(phone);
            if (user == null) {
                WECHAT_CHECKED_PHONES.put(phone, openid);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("bind", false);
                info.put("nickName", WECHAT_NICKS.get(openid));
                info.put("accessToken", call.token());
                return wechat(info);
            }
            WECHAT_PENDING.remove(call.token());
            WECHAT_BINDINGS.put(openid, user.userId);
            return wechat(wechatUser(user, Registry.newToken(user), openid));
        }));
        StubServer.on("vboard/wechat/reg", Api.guarded(call -> {
            String openid = pendingOpenid(call);
            String phone = required(call, "phoneNumber");
            if (!openid.equals(WECHAT_CHECKED_PHONES.get(phone))) {
                throw new Api.Failure(1067, "phone number not verified");
            }
            Registry.User user = Registry.addUser(phone, required(call, "password"), required(call, "displayName"), phone, null);
            WECHAT_CHECKED_PHONES.remove(phone);
            WECHAT_PENDING.remove(call.token());
            WECHAT_BINDINGS.put(openid, user.userId);
            return wechat(wechatUser(user, Registry.newToken(user), openid));
        }));
    }

    private static Object resetPassword(Api.Call call, String account, int unregistered) {
        Registry.User user = account.isEmpty() ? null : Registry.byAccount(account);
        if (user == null) {
            throw new Api.Failure(unregistered, "account not registered");
        }
        // the older screens log in by the code first and then reset with their session
        if (call.token() == null || Registry.TOKENS.get(call.token()) != user) {
            checkCode(account, call.param("code"), true);
        }
        user.password = required(call, "password");
        return Api.ok(AccountApi.loginInfo(user, Registry.newToken(user)));
    }

    /** A wrong code is 1067; a checked code stays valid for the request that follows (spend=false). */
    private static void checkCode(String to, String code, boolean spend) {
        java.util.List<String> codes = Registry.OUTBOX.get(to);
        boolean last = codes != null && !codes.isEmpty() && codes.get(codes.size() - 1).equals(code);
        if (!last || (spend && !Registry.takeCode(to, code))) {
            throw new Api.Failure(1067, "verification code wrong");
        }
    }

    private static String required(Api.Call call, String name) {
        String value = call.param(name).trim();
        if (value.isEmpty()) {
            throw new Api.Failure(109, name + " missing");
        }
        return value;
    }

    private static Map<String, Object> exist(boolean exist) {
        return java.util.Collections.singletonMap("exist", exist);
    }

    private static String pendingOpenid(Api.Call call) {
        String openid = call.token() == null ? null : WECHAT_PENDING.get(call.token());
        if (openid == null) {
            throw new Api.Failure(106, "access token invalid");
        }
        return openid;
    }

    private static Map<String, Object> wechatUser(Registry.User user, String token, String openid) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bind", true);
        info.put("phoneNumber", user.phone == null ? 0 : Long.parseLong(user.phone));
        info.put("nickName", WECHAT_NICKS.get(openid));
        info.put("displayName", user.displayName);
        info.put("accessToken", token);
        info.put("userId", user.userId);
        info.put("email", user.email);
        return info;
    }

    /** The WeChat calls' envelope: a real JSON object in result (WechatLoginBean, CheckPhoneNumber). */
    private static Object wechat(Object result) {
        return Api.okV3(result);
    }
}
