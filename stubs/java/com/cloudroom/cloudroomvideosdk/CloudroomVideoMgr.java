// Stand-in for the Cloudroom video SDK login and meeting management, which no registry serves: answers on the main looper.
package com.cloudroom.cloudroomvideosdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.LoginDat;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudroomVideoMgr {
    private static final CloudroomVideoMgr instance = new CloudroomVideoMgr();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CRMgrCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> createdMeetingPswds = new HashMap<>();
    private final Random random = new Random();
    private int lastMeetingId = 10000000;
    private String loginUserId;

    public static CloudroomVideoMgr getInstance() {
        return instance;
    }

    public void registerCallback(CRMgrCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(CRMgrCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Logs in as loginDat.privAcnt. Fails when the SDK was not initialised, no server address was
     * set or the account data is empty.
     */
    public synchronized void login(LoginDat loginDat) {
        CloudroomVideoSDK sdk = CloudroomVideoSDK.getInstance();
        final String server = sdk.getServerAddr();
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        if (sdk.getContext() == null) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_INIT;
        } else if (TextUtils.isEmpty(server) || TextUtils.isEmpty(loginDat.privAcnt)
                || TextUtils.isEmpty(loginDat.authAcnt) || TextUtils.isEmpty(loginDat.authPswd)) {
            err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_LOGINSTATE_ERROR;
        }
        final CRVIDEOSDK_ERR_DEF result = err;
        final String userId = loginDat.privAcnt;
        if (err == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            loginUserId = userId;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CRMgrCallback callback : callbacks) {
                    if (result == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                        callback.loginSuccess(userId, server);
                    } else {
                        callback.loginFail(result, server);
                    }
                }
            }
        });
    }

    public void logout() {
        synchronized (this) {
            loginUserId = null;
        }
        CloudroomVideoMeeting.getInstance().onLogout();
    }

    synchronized boolean isLogin() {
        return loginUserId != null;
    }

    synchronized String getLoginUserId() {
        return loginUserId == null ? "" : loginUserId;
    }

    synchronized String getCreatedMeetingPswd(int meetID) {
        return createdMeetingPswds.get(meetID);
    }

    /**
     * Creates a meeting with the next meeting id; a six-digit password is drawn when one is
     * needed.
     */
    public synchronized void createMeeting(String subject, boolean needPswd, final String cookie) {
        if (!isLogin()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (CRMgrCallback callback : callbacks) {
                        callback.createMeetingFail(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOT_LOGIN, cookie);
                    }
                }
            });
            return;
        }
        final MeetInfo meetInfo = new MeetInfo();
        meetInfo.ID = ++lastMeetingId;
        meetInfo.pswd = needPswd ? String.valueOf(100000 + random.nextInt(900000)) : "";
        meetInfo.subject = subject;
        createdMeetingPswds.put(meetInfo.ID, meetInfo.pswd);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CRMgrCallback callback : callbacks) {
                    callback.createMeetingSuccess(meetInfo, cookie);
                }
            }
        });
    }
}
