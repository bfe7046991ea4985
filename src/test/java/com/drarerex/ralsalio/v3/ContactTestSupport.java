package com.drarerex.ralsalio.v3;

import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.v3.activity.MeetingTestSupport;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** What the contact tests share: accounts with phone numbers on the stub server, switching the signed-in one. */
public final class ContactTestSupport {

    private ContactTestSupport() {
    }

    /** An account on the stub server (id, display name, phone); returns its access token. */
    public static String newUser(String userId, String displayName, String phone) throws Exception {
        MeetingTestSupport.post("stub/users", null, "userId", userId, "password", "pw123456",
                "displayName", displayName, "phone", phone == null ? "" : phone);
        JsonObject login = JsonParser.parseString(MeetingTestSupport.post("vboard/user/account/login", null,
                "account", userId, "password", "pw123456")).getAsJsonObject();
        return JsonParser.parseString(login.get("result").getAsString()).getAsJsonObject().get("accessToken").getAsString();
    }

    /** Makes the app signed in as the account, as its login screen leaves the session. */
    public static void signIn(String userId, String token) {
        VPanelLoginSession.setAccessToken(token);
        VPanelLoginSession.setUserId(userId);
        VPanelLoginSession.setUserName(userId);
        VPanelLoginSession.setNickName(userId);
    }

    /** A phone number no other test uses: 137 followed by eight digits. */
    public static String newPhone() {
        return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** The owner adds the contact on the stub server (as the owner's app would). */
    public static void addContact(String ownerToken, String userId) throws Exception {
        MeetingTestSupport.post("vboard3/meeting/addContact", ownerToken, "userName", userId);
    }

    /** Lets the screens' requests still under way finish under the signed-in account (before a test signs out). */
    public static void settle() throws Exception {
        for (int i = 0; i < 40; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    public static String contacts(String token) throws Exception {
        return MeetingTestSupport.post("vboard3/meeting/getContacts", token, "pageIndex", "1", "pageSize", "100");
    }
}
