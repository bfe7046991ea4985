/*
 * Handles JPush broadcasts and turns a custom message carrying a meeting invite into either a
 * notification or a directly started VideoMeetingActivity. The message JSON is parsed with Gson
 * into a JPushResult. The invite is dropped when no user is logged in or when the host is the
 * logged-in user. Each accepted invite starts a looping ringtone that keeps playing until
 * stopRingtone is called. When a notification is posted, its launch intent is also kept in static
 * fields, so launchPendingInvite can start it later and clearPendingInvite can drop it. Those
 * fields and the MediaPlayer are static and shared across receiver instances.
 */
package com.drarerex.ralsalio.v3.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.api.VpanelHttpApiV3;
import com.drarerex.ralsalio.v3.activity.VideoMeetingActivity;
import com.drarerex.ralsalio.v3.bean.ContactsBean;
import com.drarerex.ralsalio.v3.bean.JPushResult;
import com.drarerex.ralsalio.v3.utils.NotificationUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

public class LiveReceiver extends BroadcastReceiver {

    private static final String TAG = "LiveReceiver";

    /**
     * Static so it outlives the receiver instance created for each broadcast; only onReceive's
     * notification branch sets it, and launchPendingInvite and clearPendingInvite clear it.
     */
    private static Intent pendingInviteIntent;
    /**
     * Set and cleared together with pendingInviteIntent in every method shown, so it is true
     * exactly when an invite intent is stored.
     */
    private static boolean hasPendingInvite;

    /**
     * Holds the subscription from the latest fetchInviteDetail call; each call overwrites it.
     */
    private Disposable inviteSubscription;
    /**
     * Created lazily by the first playRingtone call and reused afterwards; stopRingtone stops it
     * without releasing it, so later calls work on the same instance.
     */
    private static MediaPlayer ringtonePlayer;

    public static void clearPendingInvite() {
        hasPendingInvite = false;
        pendingInviteIntent = null;
    }

    /**
     * Sends the push message id to the ackMessages endpoint on an IO thread and delivers the
     * outcome on the main thread; both consumers only build a local string, so a failed request
     * does not change the invite flow.
     */
    private void fetchInviteDetail(final String id) {
        VpanelHttpApiV3 api = Network.getRetrofit().create(VpanelHttpApiV3.class);
        inviteSubscription = api.ackMessages(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        String s = "accept: " + new Gson().toJson(o);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        String s = "throwable: " + throwable.getMessage();
                    }
                });
    }

    /**
     * Checks every contact in the push content and returns the display name of the one whose user
     * name equals the host; with several matches the last one wins, and with none the passed-in
     * default comes back unchanged, e.g. contacts [a, b] with host b gives b's display name.
     */
    private String getInviterName(JPushResult jPushResult, String inviterName) {
        List<ContactsBean> contactsBeans = jPushResult.getContent().getContacts();
        for (int i = 0; i < contactsBeans.size(); i++) {
            if (jPushResult.getContent().getHost().equals(contactsBeans.get(i).getUserName())) {
                inviterName = contactsBeans.get(i).getDisplayName();
            }
        }
        return inviterName;
    }

    /**
     * Looks up the user's default system ringtone URI; nothing shown here calls it.
     */
    private Uri getDefaultRingtoneUri(Context context) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    }

    public static boolean hasPendingInviteFlag() {
        return hasPendingInvite;
    }

    // Returns false when the app process is in the foreground, true otherwise
    public static boolean isAppInForeground(Context context) {
        // Uses the application context for both the service and the package name, so any context
        // passed in gives the same result.
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // A null process list counts as not in the foreground, so the method returns true.
        if (procInfos == null) {
            return true;
        }
        // Only a process whose name equals the package name and whose importance is exactly
        // IMPORTANCE_FOREGROUND yields false; every other importance level falls through to true.
        for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                return false;
        }
        return true;
    }

    /**
     * Starts the saved invite once and then clears both static fields, so a second call does
     * nothing until onReceive stores another invite; the intent carries FLAG_ACTIVITY_NEW_TASK, so
     * a non-activity context can start it.
     */
    public static void launchPendingInvite(Context context) {
        if (pendingInviteIntent != null) {
            context.startActivity(pendingInviteIntent);
            hasPendingInvite = false;
            pendingInviteIntent = null;
        }
    }

    /**
     * Restarts the looping ringtone on the shared static player: if it is already playing it is
     * stopped first, then it is prepared and started again.
     */
    public static void playRingtone(Context context) {
        if (ringtonePlayer == null) {
            ringtonePlayer = MediaPlayer.create(context, R.raw.aigei_com);
        }
        if (ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        ringtonePlayer.setLooping(true);
        // Prepare errors are only printed, and start is still called after them.
        try {
            ringtonePlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ringtonePlayer.start();
    }

    /**
     * Stops without releasing, so the next playRingtone reuses this instance; nothing happens if
     * no ringtone was ever played.
     */
    public static void stopRingtone() {
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras are read before the action is checked; the registration-id action is matched and
        // then ignored.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //极光推送的内容
            String jpushContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            JPushResult jPushResult = new Gson().fromJson(jpushContent, JPushResult.class);

            //根据是否登陆，判断是否需要弹出邀请
            if (!VPanelLoginSession.isLoggedIn()) {
                //没有登录时，不弹出邀请
                return;
            }

            //判断是不是自己邀请别人不弹出邀请
            if (VPanelLoginSession.getUserId().equals(jPushResult.getContent().getHost())) {
                return;
            }
            Intent notificationIntent = new Intent(context, VideoMeetingActivity.class);
            // Started from the receiver's and the application's context, outside any activity task.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The unparsed JSON is passed on as an extra, so VideoMeetingActivity receives the
            // same message text this receiver parsed.
            notificationIntent.putExtra(JPushInterface.EXTRA_MESSAGE, jpushContent);
            String inviterName = "";
            inviterName = getInviterName(jPushResult, inviterName);
            // The acknowledge request is sent before the ringtone starts and runs asynchronously,
            // without waiting for its result.
            fetchInviteDetail(jPushResult.getId());
            // The title is the inviter's display name followed by the localized invite text; when
            // no contact matches the host, the name part is empty.
            String title = inviterName + context.getString(R.string.Invite_to_video_conference);

            // The ringtone plays in both branches below, whether a notification is posted or the
            // activity is opened directly.
            playRingtone(context);
            // isAppInForeground returns true when the process is not at foreground importance, so
            // this branch runs while the app is in the background or its state is unknown; the
            // notification id is the meeting id parsed with Integer.valueOf, so a non-numeric id
            // throws before the invite is stored.
            if (isAppInForeground(context)) {
                new NotificationUtil.Builder(context)
                        .setIcon(R.drawable.vboard)
                        .setContentTitle("")
                        .setContentText(title)
                        .setContentIntent(notificationIntent)
                        .build().notify(Integer.valueOf(jPushResult.getContent().getMeetingId()));
                // Stored so launchPendingInvite can open this invite later.
                pendingInviteIntent = notificationIntent;
                hasPendingInvite = true;
            } else {
                String s = "onReceive: " + jpushContent;
                // The app is in the foreground here, so the meeting screen opens at once and no
                // notification or pending invite is recorded.
                context.startActivity(notificationIntent);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            // For a received notification, only the alert text is read into a local string.
            String s = "onReceive: " + bundle.getString(JPushInterface.EXTRA_ALERT);
        }
    }

}
