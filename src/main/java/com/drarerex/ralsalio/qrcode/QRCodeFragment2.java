/*
 * Builds a QR code pointing at an uploaded copy of the active clip group and lets the user lock
 * that group with a four-digit password. Showing the fragment runs onHiddenChanged(false), which
 * calls generateQr when no code exists yet or the clips changed; generateQr asks the server for a
 * group id, uploadClipsForQr uploads cloned clips while progress events update the percentage, and
 * the success callback builds the URL and draws it. The lock button toggles the group password
 * through ModifyGroupPwdInteractor, reusing the last password while the clips stay unchanged.
 * cancelRequests disposes whatever interactors are running and nulls them, which also marks the
 * code as needing regeneration.
 */
package com.drarerex.ralsalio.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarerex.ralsalio.eventbus.UploadFileProgressEvent;
import com.drarerex.ralsalio.filemgt.OnBackClickListener;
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
import com.drarerex.ralsalio.network.interactor.ModifyGroupPwdInteractor;
import com.drarerex.ralsalio.network.parameters.ModifyGroupParameter;
import com.drarerex.ralsalio.network.repository.GetQrApplyGroupIdRepositoryImpl;
import com.drarerex.ralsalio.network.repository.ModifyGroupPwdRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.base.BaseFragment;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SNUtil;
import com.drarerex.ralsalio_phone.utils.UpdateUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class QRCodeFragment2 extends BaseFragment {


    /**
     * Kept so onDestroy can release the ButterKnife bindings made in onCreateView.
     */
    Unbinder unbinder;
    @BindView(R.id.qr_back)
    ImageView mIvBack;

    @BindView(R.id.qr_img)
    ImageView mIvQr;

    @BindView(R.id.qr_zoom)
    ImageView mIvZoom;

    @BindView(R.id.generate_btn)
    ImageView mIvGenerateQr;

    @BindView(R.id.pwd)
    TextView mTvPwd;

    @BindView(R.id.qr_percentage)
    TextView mTvGeneratePercentage;

    @BindView(R.id.lock_btn)
    ImageView mIvLock;

    @BindView(R.id.qr_error)
    TextView mTvQrError;

    @BindView(R.id.qr_reload)
    ImageView mIvReload;

    /**
     * Filled from the apply request's onNext; the lock button does nothing while it is empty.
     */
    private String groupId;
    /**
     * True from onViewCreated until onDestroy; the upload callbacks return early when it is false
     * so they do not touch views of a destroyed fragment.
     */
    private boolean active;

    private OnBackClickListener backListener;
    /**
     * Non-null once an upload has started and not been cancelled; onHiddenChanged reads a null
     * here as "no code yet" and regenerates.
     */
    private UploadQrInteractor uploadInteractor;
    /**
     * Null until an upload succeeds; a tap on the code passes it to HolyQRFragment, which shows
     * the empty message when it is null.
     */
    private String qrUrl;
    private GetQrApplyGroupIdInteractorImpl qrApplyInteractor;

    /**
     * When the current generation began; clip edits after this moment make the code stale on the
     * next show.
     */
    private Date qrCreateTime = null;

    /**
     * Stops each running request and nulls its field; the nulled fields make the next
     * onHiddenChanged(false) start a full regeneration.
     */
    private void cancelRequests() {
        if (modifyPwdInteractor != null) {
            modifyPwdInteractor.dispose();
            modifyPwdInteractor = null;
        }
        if (qrApplyInteractor != null) {
            qrApplyInteractor.dispose();
            qrApplyInteractor = null;
        }
        if (uploadInteractor != null) {
            uploadInteractor.cancel();
            uploadInteractor = null;
        }

    }

    private ModifyGroupPwdInteractor modifyPwdInteractor;
    /**
     * newPassword is the value asked of the server, savedPassword the last non-empty one it
     * accepted, pwdSetTime when that was, and currentPassword what the group holds now, empty
     * meaning unlocked.
     */
    private String newPassword;
    private String savedPassword;
    private Date pwdSetTime = new Date();
    private String currentPassword = "";


    /**
     * nextInt(10000) yields 0 to 9999 and padLeft widens it to four digits, so 42 becomes "0042"
     * and 9999 stays "9999".
     */
    private String randomPassword() {
        int randomNumber = new SecureRandom().nextInt(10000);
        String passwordStr = String.valueOf(randomNumber);
        return padLeft(passwordStr, 4, '0');
    }

    /**
     * Hides the controls tied to a finished or failed code; the QR image and percentage label are
     * left as they are.
     */
    private void resetQrViews() {
        mIvReload.setVisibility(View.INVISIBLE);
        mTvPwd.setVisibility(View.INVISIBLE);
        mIvLock.setVisibility(View.INVISIBLE);
        mIvZoom.setVisibility(View.INVISIBLE);
        mTvQrError.setVisibility(View.INVISIBLE);
    }

    private void showGenerating() {
        // Cleared because a fresh group is being made, so the next lock press sends an empty old
        // password and sets a new one.
        currentPassword = "";
        mIvLock.setImageResource(R.drawable.qr_code_lock_normal);
        mTvPwd.setText("");
        mTvPwd.setVisibility(View.INVISIBLE);
        mIvZoom.setVisibility(View.INVISIBLE);
        mIvLock.setEnabled(false);
        mIvQr.setVisibility(View.INVISIBLE);
        mIvGenerateQr.setEnabled(false);
        mTvGeneratePercentage.setText("0%");
        mTvGeneratePercentage.setVisibility(View.VISIBLE);
    }

    /**
     * Left-pads to width c: for ("7", 4, '0') diff is 3, '7' is copied to index 3 and indexes 0 to
     * 2 get '0', giving "0007". A string already c or more long, such as "12345", is returned
     * unchanged.
     */
    private static String padLeft(String srcString, int c, char ch){
        int diff = c - srcString.length();
        if(diff <= 0){ return srcString; }
        char[] charr = new char[c];
        System.arraycopy(srcString.toCharArray(), 0, charr, diff, srcString.length());
        for(int i =0 ; i<diff; i++){
            charr[i] = ch;
        }
        return new String(charr);
    }

    public QRCodeFragment2() {
        // Required empty public constructor
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.qrcode_fragment, container,false);
        unbinder = ButterKnife.bind(this, v);
        // Registered per view and unregistered in onDestroyView, so progress events only reach
        // this fragment while its views exist.
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling before unbinding stops pending callbacks from working on views that are about
        // to be released.
        cancelRequests();
        if(unbinder!=null){
            unbinder.unbind();
            unbinder = null;
        }
        active = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Showing regenerates only when needed; hiding cancels whatever is running. When the fragment
     * is inactive and an upload exists, nothing happens at all.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!active && uploadInteractor!=null){
            return;
        }
        if (!hidden) {
            // Regenerates when no code was made yet, the clips changed since qrCreateTime, or
            // either request field is null because it never ran or was cancelled; after a
            // successful upload both stay set, so showing again keeps the old code unless the
            // clips changed.
            if(qrCreateTime==null || Global.getActiveClipManager().hasContentModifiedSince(qrCreateTime)
                            || qrApplyInteractor==null ||uploadInteractor == null) {
                //生成二维码时，隐藏二维码
                mIvQr.setVisibility(View.INVISIBLE);
                resetQrViews();
                generateQr();
            }
        } else {
            // Nulling the interactors here means the next show always starts over.
            cancelRequests();
        }
    }


    private void generateQr(){
        // An empty group gets one new clip so the upload has content; the events tell listeners
        // about the new and active clip, and in a meeting the active manager is cast to
        // RemoteClipManager to mirror the clip.
        if (Global.getActiveClipManager().getClipCount() == 0) { //没有笔记本时自动创建一个

            ClipGroup group = Global.getActiveClipManager().getClipGroup();
            Clip clip = new  Clip(group);
            group.addClip(clip);
            Global.getActiveClipManager().setActiveClipId(clip.getId());
            //发送事件，通知页码更新
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType. NEW_CLIP));
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType. CHANGE_ACTIVE_CLIP));
            // 上课时执行
            if(MeetingSessionManager.getInstance().isInMeeting()) {
                ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
            }

        }
        // Stamped before the requests start, so edits made during the upload still count as
        // changes on the next show.
        qrCreateTime = new Date();
        showGenerating();
        qrApplyInteractor = new GetQrApplyGroupIdInteractorImpl(new IOExecutor(),
                new UIExecutor(), new GetQrApplyGroupIdRepositoryImpl());

        // The device name is the settings serial, or "android_device" when none is set, followed
        // by "vpanel_" and the app version name.
        String sn = SNUtil.getSnFromSettings(getContext());
        String deviceId;
        if(TextUtils.isEmpty(sn)){
            deviceId = "android_"+"device";
        }else{
            deviceId = sn;
        }
        String deviceName = deviceId + "vpanel_"+ UpdateUtil.getVersionName(getContext());
        qrApplyInteractor.execute(deviceName, new VPanelObserver<String>() {
            @Override
            public void onError(VPanelThrowable e) {
                // Apply failure: the generate button is usable again and the error text and reload
                // icon offer a retry.
                mIvGenerateQr.setEnabled(true);
                mTvQrError.setVisibility(View.VISIBLE);
                mIvLock.setVisibility(View.INVISIBLE);
                mIvReload.setVisibility(View.VISIBLE);
                mTvGeneratePercentage.setVisibility(View.GONE);
                showToast(e.getErrorMessage(getContext()));
            }

            @Override
            public void onNext(String groupId) {
                // Stored before uploading so the lock button can address this group once the code
                // is shown.
                QRCodeFragment2.this.groupId = groupId;
                uploadClipsForQr(groupId);

            }
        });
    }

    /**
     * Uploads the group's clips under groupId, passing a list of clones built index by index
     * instead of the live clip list.
     */
    private void uploadClipsForQr(final String groupId) {
        ClipGroup group = Global.getActiveClipManager().getClipGroup();
        List<Clip> list = new ArrayList<>();
        for(int i=0;i< group.getClipCount();i++){
            list.add(group.getClips().get(i).clone());
        }
        uploadInteractor = new UploadQrInteractor(new IOExecutor(), new UIExecutor(),
                getContext(), groupId, list);

        // The parameter is null because groupId and the clip list were already given to the
        // constructor.
        uploadInteractor.execute(null, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable e) {
                if (!active) {
                    return;
                }
                mIvGenerateQr.setEnabled(true);
                mTvQrError.setVisibility(View.VISIBLE);
                mIvLock.setVisibility(View.INVISIBLE);
                mIvReload.setVisibility(View.VISIBLE);
                mTvGeneratePercentage.setVisibility(View.INVISIBLE);
                showToast(e.getErrorMessage(getContext()));
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (!active) {
                    return;
                }
                // Success: the lock button becomes usable and the error, reload and percentage
                // views are hidden before the code is drawn.
                mIvLock.setEnabled(true);
                mIvLock.setVisibility(View.VISIBLE);
                mIvGenerateQr.setEnabled(true);
                mTvQrError.setVisibility(View.INVISIBLE);
                mTvGeneratePercentage.setVisibility(View.INVISIBLE);
                mIvReload.setVisibility(View.INVISIBLE);

                // The page address carries groupSysId; meetingSysId is appended only while a
                // meeting is both joined and active.
                qrUrl = "https://app.example/webapp/qr/index?groupSysId=" + groupId;
                if(MeetingSessionManager.getInstance().isInMeeting() && MeetingSessionManager.getInstance().isActive()){
                    qrUrl = qrUrl + "&meetingSysId=" + MeetingSessionManager.getInstance().meetingSysId;
                }
                LogUtil.printVerbose("QRCode","生成二维码的url:"+qrUrl);

                showQrCode(qrUrl);

            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUploadQrFileProgress(UploadFileProgressEvent event) {
        int totalPart = event.getTotalPart();
        int currentPart = event.getCurrentPart();
        // Parts done over total, times 100 and truncated: part 3 of 4 gives 75. The cap at 99
        // keeps "100%" from showing before the upload callback hides the label; a zero total gives
        // infinity or NaN, which casts to Integer.MAX_VALUE (shown as 99) or 0.
        int percent = (int)(1.0f * currentPart / totalPart * 100);
        if(percent >= 100){
            percent = 99;
        }
        mTvGeneratePercentage.setText(percent+"%");
    }

    public void setOnBackClickListener(
            OnBackClickListener onBackClickListener) {
        this.backListener = onBackClickListener;
    }

    /**
     * Draws content as a fixed 400 by 400 code without a logo and shows the zoom icon alongside
     * it.
     */
    public void showQrCode(String content) {
        mTvGeneratePercentage.setVisibility(View.INVISIBLE);

        Bitmap bitmap = QRCodeUtil.createQrCode(content, 400, 400, null);
        mIvQr.setImageBitmap(bitmap);
        mIvQr.setVisibility(View.VISIBLE);
        mIvZoom.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIvQr.setVisibility(View.INVISIBLE);
        mIvZoom.setVisibility(View.INVISIBLE);
        String qr_error = getString(R.string.generate_qr_error);
        // The error string is parsed as HTML, so markup in the resource is rendered.
        mTvQrError.setText(Html.fromHtml(qr_error));
        // Set before the first generation so the upload callbacks update the views.
        active = true;
        onHiddenChanged(false);


        // Manual regeneration: resets the views and the lock state, then runs the whole apply and
        // upload sequence again.
        mIvGenerateQr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetQrViews();
                mTvGeneratePercentage.setText("0%");
                mTvGeneratePercentage.setVisibility(View.VISIBLE);

                currentPassword = "";
                mIvLock.setImageResource(R.drawable.qr_code_lock_normal);
			    qrCreateTime = new Date();
                generateQr();
            }
        });
        mIvQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the enlarged dialog with the current qrUrl under the key that
                // HolyQRFragment reads.
                Bundle bundle = new Bundle();
                bundle.putString("qr_content",qrUrl);
                HolyQRFragment fragment = new HolyQRFragment();
                fragment.setArguments(bundle);
                fragment.show(getFragmentManager(),HolyQRFragment.class.getSimpleName());
            }
        });
        mIvLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no group id from the apply step there is nothing to lock or unlock.
                if(TextUtils.isEmpty(groupId)){
                    return;
                }
                // Toggle: with a current password, an empty new one unlocks. Otherwise the saved
                // password is reused while unexpired, or a random one is made. The first lock
                // always gets a random one, since savedPassword starts null.
                if(!TextUtils.isEmpty(currentPassword)){
                    newPassword = "";
                }else{
                    // pwdSetTime starts at construction time, so the first lock finds
                    // savedPassword null and gets a random one; any clip edit since the last set
                    // forces a new random password.
                    if(!Global.getActiveClipManager().hasContentModifiedSince(pwdSetTime)){ //密码有效期
                        if(savedPassword == null){
                            newPassword =  randomPassword();
                        }else{
                            newPassword = savedPassword;
                        }
                    }else{
                        newPassword = randomPassword();
                    }
                }
                // Disabled until a callback answers, so a second press cannot start another change
                // while one is pending; both callbacks re-enable it.
                mIvLock.setEnabled(false);
                ModifyGroupParameter parameter = new ModifyGroupParameter();
                parameter.setGroupSysId(groupId);
                // The server gets the password it holds now as the old one, empty while the group
                // is unlocked.
                parameter.setOldPwd(currentPassword);
                parameter.setNewPwd(newPassword);
                modifyPwdInteractor = new ModifyGroupPwdInteractor(new IOExecutor(),new UIExecutor(),new ModifyGroupPwdRepositoryImpl());
                modifyPwdInteractor.execute(parameter, new VPanelObserver<Boolean>() {
                    @Override
                    public void onError(VPanelThrowable e) {
                        mIvLock.setEnabled(true);
                        showToast(e.getErrorMessage(getContext()));
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Only a non-empty password is remembered, so unlocking keeps
                        // savedPassword and pwdSetTime: locking, unlocking and locking again
                        // without edits sends the same password.
                        if(!TextUtils.isEmpty(newPassword)){
                            pwdSetTime = new Date();
                            savedPassword = newPassword;
                        }
                        currentPassword = newPassword;
                        mIvLock.setEnabled(true);
                        // An empty newPassword means the group was unlocked: the number is hidden
                        // and the open-lock icon returns.
                        if(TextUtils.isEmpty(newPassword)){
                            mTvPwd.setVisibility(View.INVISIBLE);
                            mIvLock.setImageResource(R.drawable.qr_code_lock_normal);
                        }else{
                            mTvPwd.setText(newPassword);
                            mTvPwd.setVisibility(View.VISIBLE);
                            mIvLock.setImageResource(R.drawable.qr_code_locked);
                        }

                    }
                });
            }
        });
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests are cancelled before the listener runs, so none of them finish after
                // the user has left.
                cancelRequests();
                if(backListener!=null){
                    backListener.onBackClick();
                }
            }
        });

        mTvQrError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries through generateQr directly; unlike the reload icon it does not hide the
                // other code controls first.
                mTvQrError.setVisibility(View.GONE);
                mIvReload.setVisibility(View.GONE);
                generateQr();
            }
        });
        mIvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides all code controls and the error, then starts the full apply and upload
                // sequence again.
                resetQrViews();
                mTvQrError.setVisibility(View.GONE);
                mIvReload.setVisibility(View.GONE);
                generateQr();
            }
        });
    }
}
