// Stand-in for the JPush client (push service SDK), which no registry serves. While an alias is set it
// keeps a connection to the push service of the replacement server (GET stub/push?alias=..., which
// hands over the messages waiting for that alias) and delivers each message as JPush does: the
// broadcast ACTION_MESSAGE_RECEIVED, category = the app's package, with the message in EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /** The push service of the replacement server. */
    static final String PUSH_URL = "https://api.example/stub/push?alias=";
    static final long POLL_MS = 500;

    private static boolean debugMode;
    private static volatile Context appContext;
    private static volatile String alias;
    private static Thread poller;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Sets (or with null/"" clears) the alias pushes are addressed to; the result comes on the main looper. */
    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        appContext = context.getApplicationContext();
        JPushInterface.alias = TextUtils.isEmpty(alias) ? null : alias;
        startPolling();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }

    private static synchronized void startPolling() {
        if (alias == null || (poller != null && poller.isAlive())) {
            return;
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                String current;
                while ((current = alias) != null) {
                    try {
                        deliver(fetch(current));
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        try {
                            Thread.sleep(POLL_MS * 4);
                        } catch (InterruptedException ie) {
                            return;
                        }
                    }
                }
            }
        }, "jpush-standin");
        poller.setDaemon(true);
        poller.start();
    }

    private static JsonArray fetch(String alias) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(PUSH_URL + URLEncoder.encode(alias, "UTF-8")).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JsonParser().parse(out.toString("UTF-8")).getAsJsonArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void deliver(JsonArray messages) {
        final Context context = appContext;
        if (context == null) {
            return;
        }
        for (JsonElement element : messages) {
            final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
            intent.addCategory(context.getPackageName());
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MESSAGE, element.getAsString());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.sendBroadcast(intent);
                }
            });
        }
    }
}
