/*
 * Shares the whiteboard as a link: share either reuses the last link or requests a group id,
 * uploads all clips under it, builds the link and opens the system share chooser. The single
 * instance keeps state between calls: sharing blocks a second share while one is in progress, and
 * startTime records when the last upload began so unchanged content can reuse the stored link.
 * Every failure dismisses the loading dialog, clears both values and posts a toast event.
 */
package com.drarerex.ralsalio.qrcode;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.interactor.UploadQrInteractor;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.ClipGroup;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetQrApplyGroupIdInteractorImpl;
import com.drarerex.ralsalio.network.repository.GetQrApplyGroupIdRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SNUtil;
import com.drarerex.ralsalio_phone.utils.UpdateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传白板内容并通过系统分享发送二维码页面链接
 */
public class ShareMeetingInfoUtil {


    /**
     * Eagerly created single instance; the private constructor stops others.
     */
    private static ShareMeetingInfoUtil instance = new ShareMeetingInfoUtil();

    private String shareUrl;
    //获取分享 分组号的请求
    private GetQrApplyGroupIdInteractorImpl groupIdInteractor;
    private UploadQrInteractor uploadInteractor;
    /**
     * Set when a new upload begins and reset to null on any failure, which forces a new request
     * next time.
     */
    public Date startTime;
    /**
     * True from the moment a request starts until the chooser opens or an error is handled.
     */
    public boolean sharing = false;

    private ShareMeetingInfoUtil() {

    }

    public static ShareMeetingInfoUtil getInstance() {
        return instance;
    }


    private void launchShareIntent(Context context, String shareUrl) {
        // Both share paths end here, so the loading dialog and the sharing flag are cleared before
        // the chooser opens.
        LoadingUtil.dismissLoading();
        sharing = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.attend_meeting_more_share));

        intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

        //由用户选择
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_popu_share_to)));

    }


    private void requestGroupId(final Context context) {
        LoadingUtil.showLoading(context);
        LoadingUtil.setDialogProgressVisible(true);
        sharing = true;
        //没有白板时先新建一个
        if (Global.getActiveClipManager().getClipCount() == 0) {
            Clip c = new Clip(Global.getActiveClipManager().getClipGroup());
            //将白板添加到白板组内
            Global.getActiveClipManager().getClipGroup().addClip(c);
            //设置当前白板
            Global.getActiveClipManager().setActiveClipId(c.getId());

            //发送事件通知其他地方当前白板已更改
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));

            // In a meeting the new clip is also sent to the remote session and made the shown clip
            // there.
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                ((RemoteClipManager) Global.getActiveClipManager()).newClip(c);
                ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(c.getId());
            }

        }
        // Recorded before uploading, so hasContentModifiedSince later compares against the start
        // of this upload.
        startTime = new Date();
        groupIdInteractor = new GetQrApplyGroupIdInteractorImpl(
                new IOExecutor(), new UIExecutor(),
                new GetQrApplyGroupIdRepositoryImpl()
        );

        String sn = SNUtil.getSnFromSettings(Global.getContext());
        // No separator is added between parts: an empty serial with version 1.2 gives
        // android_devicevpanel_1.2.
        String deviceId =( TextUtils.isEmpty(sn) ? "android_device" : sn ) + "vpanel_" + UpdateUtil.getVersionName(Global.getContext());

        groupIdInteractor.execute(deviceId, new VPanelObserver<String>() {
            @Override
            public void onNext(String groupId) {
                // The group id is passed on to the upload step, which builds the final link.
                uploadClips(context, groupId);
            }

            @Override
            public void onError(VPanelThrowable error) {
                LoadingUtil.dismissLoading();
                sharing = false;
                startTime = null;
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, error.getErrorMessage(context)));
            }
        });
    }

    private void uploadClips(final Context context, final String groupId){
        ClipGroup cg = Global.getActiveClipManager().getClipGroup();
        List<Clip> clips = new ArrayList<>();
        for(int i=0;i<cg.getClipCount();i++)
        {

            // Uploads the clone of each clip in board order.
            clips.add(cg.getClips().get(i).clone());
        }
        uploadInteractor = new UploadQrInteractor(new IOExecutor(), new UIExecutor(), Global.getContext(), groupId, clips);
        uploadInteractor.execute(null, new VPanelObserver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                // The link carries the group id, with the meeting id appended only when in an
                // active meeting.
                shareUrl = "https://qr.example/webapp/qr/index?groupSysId=" + groupId;
                if(MeetingSessionManager.getInstance().isInMeeting() && MeetingSessionManager.getInstance().isActive()){
                    shareUrl = shareUrl + "&meetingSysId=" + MeetingSessionManager.getInstance().meetingSysId;
                }
                LogUtil.printVerbose("ShareMeetingInfo", "生成二维码的url:" + shareUrl);
                launchShareIntent(context, shareUrl);
            }

            @Override
            public void onError(VPanelThrowable error) {
                LoadingUtil.dismissLoading();
                sharing = false;
                startTime = null;
                EventBus.getDefault().post(new ShowToastEvent(ShowToastEvent.EventBusMsgType.ShowOtherContentEvent, error.getErrorMessage(context)));
            }
        });
    }


    public void share(Context context) {
        // Ignores repeated calls while a share is still running.
        if (sharing) return;
        //如果此内容曾经已经生成过二维码，就无需重新申请组号了
        if (startTime == null || Global.getActiveClipManager().hasContentModifiedSince(startTime) ||
                groupIdInteractor == null || uploadInteractor == null) {
            // A new group id is requested when there was no earlier share, the content changed
            // since it began, or either interactor is missing; otherwise the stored link is
            // reused.
            requestGroupId(context);
        } else {
            launchShareIntent(context, shareUrl);
        }
    }

}
