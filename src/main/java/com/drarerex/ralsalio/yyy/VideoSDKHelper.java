package com.drarerex.ralsalio.yyy;

import androidx.annotation.StringRes;

import com.cloudroom.cloudroomvideosdk.CRMgrCallback;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;
import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

/**
 * Keeps the video SDK login state and the identity (account, nickname) used to enter meetings.
 */
public class VideoSDKHelper {
    private static VideoSDKHelper instance;
    private String nickName;
    private String privAcnt;
    private volatile boolean login;

    private final CRMgrCallback loginCallback = new CRMgrCallback() {
        @Override
        public void loginSuccess(String uin, String roomServerAddr) {
            login = true;
        }

        @Override
        public void loginFail(CRVIDEOSDK_ERR_DEF err, String roomServerAddr) {
            login = false;
        }

        @Override
        public void lineOff(CRVIDEOSDK_ERR_DEF err) {
            login = false;
        }

        @Override
        public void createMeetingSuccess(MeetInfo meetInfo, String cookie) {
        }

        @Override
        public void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String cookie) {
        }
    };

    private VideoSDKHelper() {
        CloudroomVideoMgr.getInstance().registerCallback(loginCallback);
    }

    public static synchronized VideoSDKHelper getInstance() {
        if (instance == null) {
            instance = new VideoSDKHelper();
        }
        return instance;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPrivAcnt(String privAcnt) {
        this.privAcnt = privAcnt;
    }

    public boolean isLogin() {
        return login;
    }

    public void logout() {
        login = false;
        CloudroomVideoMgr.getInstance().logout();
    }

    /**
     * Enters the SDK meeting under the logged-in account and nickname; the result arrives in
     * CRMeetingCallback.enterMeetingRslt.
     */
    public void enterMeeting(int meetId, String pswd) {
        CloudroomVideoMeeting.getInstance().enterMeeting(meetId, pswd, privAcnt, nickName);
    }

    public void showToast(@StringRes int resId) {
        ToastUtil.show(FragmentGlobal.appContext, FragmentGlobal.appContext.getString(resId));
    }
}
