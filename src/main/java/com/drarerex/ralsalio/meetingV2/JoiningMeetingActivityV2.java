/*
 * Runs a numeric-keypad screen for joining a meeting in one of two modes. In the VIP mode the user
 * enters a 6-digit meeting ID and then a password, and the request goes to the presenter's
 * joinVipMeeting. In free mode the user enters a 4-digit ID, which goes straight to joinMeeting.
 * Every button click passes through onClick, which updates the shared builders, currentStep and
 * freeMode and then calls updateStepUi to redraw. An EventBus subscription and an interactor for
 * user-experience data refresh the free-meeting hint. requestJoinMeeting stores the server reply
 * in MeetingSessionManager and Global, then opens the board activity.
 */
package com.drarerex.ralsalio.meetingV2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.drarerex.ralsalio.eventbus.CloseJoinMeetingEvent;
import com.drarerex.ralsalio.eventbus.CloseLoginEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetUserExperienceInteractorImpl;
import com.drarerex.ralsalio.network.interactor.JoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.network.repository.GetUserExperienceRepositoryImpl;
import com.drarerex.ralsalio.network.repository.JoinMeetingRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.CustomSwitchButton;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.utils.DisplayNameUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * Keypad listener, hint-view callback target, history-popup callback target and the
 * MeetingRoomContract.View that the presenter reports back to after attach.
 */
public class JoiningMeetingActivityV2 extends AppCompatActivity
        implements View.OnClickListener, FreeMeetingHintView.OnFreeMeetingHintView,
        MeetingRoomContract.View, CustomHistoryMeetingIdPopuWindow.SelectMeetingIdCallBack
{
    /**
     * Step values held in currentStep; appendDigit, deleteLastInput, submitInput and updateStepUi
     * all branch on which one is active.
     */
    private static final int STEP_MEETING_ID = 0;// 输入会议ID的Step
    private static final int STEP_PASSWORD = 1;// 密码输入的Step
    /**
     * Written only when a join succeeds, where it is replaced by an empty builder.
     */
    private StringBuilder joinIdBuffer = new StringBuilder();// 缓存输入的拼接字符串ID

    /**
     * The two input buffers; digits are appended as ints, so each press adds one character.
     */
    private StringBuilder passwordBuilder = new StringBuilder();// 缓存输入的拼接字符串
    private StringBuilder meetingIdBuilder = new StringBuilder();// 缓存输入的拼接字符串
    private View digitButton0;// 数字键盘按键0
    private View digitButton1;// 数字键盘按键1
    private View digitButton2;// 数字键盘按键2
    private View digitButton3;// 数字键盘按键3
    private View digitButton4;// 数字键盘按键4
    private View digitButton5;// 数字键盘按键5
    private View digitButton6;// 数字键盘按键6
    private View digitButton7;// 数字键盘按键7
    private View digitButton8;// 数字键盘按键8
    private View digitButton9;// 数字键盘按键9

    /**
     * Only VIP mode ever reaches STEP_PASSWORD; every free-mode path keeps STEP_MEETING_ID.
     */
    private int currentStep = STEP_MEETING_ID;
    private View confirmButton;// 确定按钮
    private View deleteButton;// 删除按钮
    private View backButton;// 后退按钮
    private View stepOneIndicator;// 第一步指示（输入会议ID步骤）
    private View stepTwoIndicator;// 第二步指示（输入密码步骤）
    private TextView vipMeetingRoomTab;// VIP会议室选项卡
    private TextView freeMeetingRoomTab;// 自由会议室选项卡
    private View vipMeetingArrow;// VIP会议室箭头图标
    private View freeMeetingArrow;// 自由会议室箭头图标
    private FreeMeetingHintView freeMeetingHintView;// 自由会议室提示视图
    private View dividerLine;// 分割线
    private ImageView triangleImage;// 下拉三角图标
    private ImageView dialogCloseButton;// 弹窗关闭按钮
    private TextView meetingInputText;// 提示文本 会议ID or 密码
    /**
     * Copied from meetingIdBuilder when step one is confirmed, so the password step and goBack can
     * show it after the builder state moves on.
     */
    private String meetingId;// 要加入的会议ID
    private String joinPassword = "";// 加入会议时使用的密码
    /**
     * Selects the ID length (4 when true, 6 when false) and whether a password step follows.
     */
    private boolean freeMode;// 自由会议室模式
    private CustomSwitchButton micSwitch;
    private CustomSwitchButton videoSwitch;
    /**
     * Created anew on each requestJoinMeeting call; joins from the keypad go through the presenter
     * instead.
     */
    private JoinMeetingInteractorImpl joinMeetingInteractor;
    private MeetingRoomPresenter presenter;
    /**
     * Replaced on each requestUserExperience call; onDestroy disposes whichever instance the field
     * holds last.
     */
    private GetUserExperienceInteractorImpl userExperienceInteractor;// 获取体验信息的交互器

    /**
     * When the user is not logged in, the login dialog is launched, but setup below still runs so
     * the screen sits under the dialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = VPanelLoginSession.isLoggedIn();
        if(!loggedIn){
            SettingsLoginDialogV2ByPwd.launch(JoiningMeetingActivityV2.this);
        }
        setContentView(R.layout.activity_join_meeting_phone_v2);
        // Registered before any network call, so a LOGIN_SUCCESS posted while the login dialog is
        // open can reach handleUIEvent.
        EventBus.getDefault().register(this);
        presenter = new MeetingRoomPresenter();
        // Attaching before the views exist is allowed because the presenter calls back only after
        // a click triggers a request.
        presenter.attach(this);
        // Must run before initFreeMeetingHint and bindClickListeners, because both use the view
        // fields it fills.
        findViews();
        initFreeMeetingHint();
        bindClickListeners();
    }

    /**
     * In free mode it only brings back the hint panel. In VIP mode it returns to the ID step,
     * shows the stored meetingId again and discards any typed password.
     */
    private void goBack() {
        if (freeMode) {
            // 设置UI
            freeMeetingHintView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            currentStep = STEP_MEETING_ID;
            meetingInputText.setText(meetingId);
            passwordBuilder = new StringBuilder();
            // updateStepUi re-enables confirm only if meetingIdBuilder still holds exactly 6
            // digits.
            updateStepUi();
        }
    }

    /**
     * Finishing the activity here does not post CloseLoginEvent; onBackPressed is the path that
     * does.
     */
    private void closeDialog() {
        finish();
    }

    /**
     * Runs when confirm is pressed. It checks only for empty input, so the exact-length rule rests
     * on the confirm button's enabled state, which appendDigit and updateStepUi keep in sync.
     */
    private void submitInput() {
        if (freeMode) {
            String meetingIdStr = meetingIdBuilder.toString();
            if (TextUtils.isEmpty(meetingIdStr)) {
                ToastUtil.show(this, getString(R.string.meeting_id_place_holder));
            } else {
                JoinMeetingParameter joinMeetingParameter = new JoinMeetingParameter();
                joinMeetingParameter.setMeetingId(meetingIdStr);
                joinMeetingParameter.setVideoOn(videoSwitch.isChecked());
                joinMeetingParameter.setAudioOn(micSwitch.isChecked());
                joinMeetingParameter.setName(VPanelLoginSession.getNickName());
                // The free-mode request carries an empty password and the login nickname as its
                // name.
                joinMeetingParameter.setDisplayName("V2");
                joinMeetingParameter.setPassword("");
                presenter.joinMeeting(joinMeetingParameter);
                return;
            }
        } else {
            // VIP step one stores the ID and moves to the password step without any network call;
            // the ID is first checked by the server in step two.
            if (currentStep == STEP_MEETING_ID) {
                String meetingIdStr = meetingIdBuilder.toString();
                if (TextUtils.isEmpty(meetingIdStr)) {
                    ToastUtil.show(this, getString(R.string.meeting_id_place_holder));
                } else {
                    meetingId = meetingIdStr;
                    // Set before updateStepUi so the redraw uses the password-step branch: it
                    // hides the divider and history triangle and shows the back button.
                    currentStep = STEP_PASSWORD;
                    updateStepUi();
                    meetingInputText.setText(R.string.join_Meeting_password_place_holder);
                }
            } else {
                // VIP step two sends the ID saved in step one together with the typed password to
                // the presenter; a rejected ID comes back through onMeetingIdError.
                String meetingPasswordStr = passwordBuilder.toString();
                if (TextUtils.isEmpty(meetingPasswordStr)) {
                    ToastUtil.show(this, getString(R.string.join_Meeting_password_place_holder));
                } else {
                    JoinVIPMeetingParameter joinVIPMeetingParameter = new JoinVIPMeetingParameter();
                    joinVIPMeetingParameter.setAudioOn(micSwitch.isChecked());
                    joinVIPMeetingParameter.setVideoOn(videoSwitch.isChecked());
                    joinVIPMeetingParameter.setVersion("V2");
                    joinVIPMeetingParameter.setDisplayName(VPanelLoginSession.getNickName());
                    joinVIPMeetingParameter.setName("vpanelMeeting");
                    joinVIPMeetingParameter.setMeetingId(meetingId);
                    joinVIPMeetingParameter.setPassword(meetingPasswordStr);
                    presenter.joinVipMeeting(joinVIPMeetingParameter);
                }
            }
        }
    }

    /**
     * Clears the whole input of the current step rather than one digit. For example, "1234" in
     * step one becomes empty, the placeholder returns and confirm turns off.
     */
    private void deleteLastInput() {
        // 清空当前步骤的输入，并禁用确认按钮
        if (currentStep == STEP_MEETING_ID) {
            meetingIdBuilder = new StringBuilder();
            // Cleared along with the builder so that a later goBack or iv_step_1 click has no
            // stale ID to show.
            meetingId = "";
            confirmButton.setEnabled(false);
            meetingInputText.setText(getString(R.string.meeting_id_place_holder));
        } else {
            passwordBuilder = new StringBuilder();
            // The builder was just emptied, so this always disables confirm.
            confirmButton.setEnabled(passwordBuilder.length() > 0);
            meetingInputText.setText(getString(R.string.join_Meeting_password_place_holder));
        }
    }

    /**
     * 更新界面UI，第一步（输入会议ID）&& 第二步（输入密码）
     */
    private void updateStepUi() {
        // Redraws the indicators and divider for the current step and recomputes confirm from the
        // buffer of that step.
        if (currentStep == STEP_MEETING_ID) {
            dividerLine.setVisibility(View.VISIBLE);
            triangleImage.setVisibility(View.VISIBLE);
            stepOneIndicator.setBackgroundResource(R.drawable.one_sel);
            stepTwoIndicator.setBackgroundResource(R.drawable.two_nor);
            // Confirm needs the exact length: "1234" enables it in free mode, while VIP needs six
            // digits, so "12345" leaves it disabled.
            confirmButton.setEnabled(freeMode ? meetingIdBuilder.length() == 4 : meetingIdBuilder.length() == 6);
            backButton.setVisibility(View.GONE);
        } else {
            dividerLine.setVisibility(View.GONE);
            triangleImage.setVisibility(View.GONE);
            stepOneIndicator.setBackgroundResource(R.drawable.one_nor);
            stepTwoIndicator.setBackgroundResource(R.drawable.two_sel);
            // Any non-empty password enables confirm; no length limit applies to the password.
            confirmButton.setEnabled(passwordBuilder.length() > 0);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将数字附加到输入字符串
     *
     * @param digit 要附加的数字
     */
    private void appendDigit(int digit) {
        // 将数字附加到字符串
        if (currentStep == STEP_MEETING_ID) {
            // 在自由会议室模式下，限制最多输入4个字符
            int limit = freeMode ? 4 : 6;
            // A full ID blocks further digits with a toast. In VIP mode, after "123456" a seventh
            // press is rejected and the buffer stays at six characters.
            if (meetingIdBuilder.length() == limit) {// 已经输入了最大数目的字符
                ToastUtil.show(getApplicationContext(), getString(R.string.string_metting_id_exceeded));// 向用户显示超过限制的消息
                return;
            }
            // Confirm turns on only at exactly the limit, so it is disabled for "123" and enabled
            // for "1234" in free mode.
            meetingIdBuilder.append(digit);
            // 根据模式确定确认按钮的启用状态
            confirmButton.setEnabled(freeMode ? meetingIdBuilder.length() == 4 : meetingIdBuilder.length() == 6);
            meetingInputText.setText(meetingIdBuilder.toString());
        } else {
            // The password has no cap; each press appends one digit and echoes the clear-text
            // buffer in the prompt view.
            passwordBuilder.append(digit);
            confirmButton.setEnabled(passwordBuilder.length() > 0);
            meetingInputText.setText(passwordBuilder.toString());
        }
    }

    // 未登录时弹出登录窗口，已登录则请求加入会议
    private void checkLoginAndJoin() {
        // Also called from requestJoinMeeting's error handler after the session fields are
        // cleared, so it either shows login or retries the request with the same meetingId.
        boolean loggedIn = VPanelLoginSession.isLoggedIn();
        if (!loggedIn) {
            SettingsLoginDialogV2ByPwd.launch(JoiningMeetingActivityV2.this);
        } else {
            LoadingUtil.showLoading(this);
            requestJoinMeeting();
        }
    }
    /**
     * 初始化自由会议室的提示信息。
     */
    private void initFreeMeetingHint() {
        // The request is asynchronous; the line below draws the cached Global value straight away,
        // and the callback later replaces it with fresh data or null.
        requestUserExperience();  // 请求获取体验信息
        freeMeetingHintView.updateHint(Global.getUserExperience());  // 更新自由会议室提示信息
    }

    /**
     * 找到所有的View
     */
    private void findViews() {
        // 数字按键
        digitButton0 = findViewById(R.id.btn_0);
        digitButton1 = findViewById(R.id.btn_1);
        digitButton2 = findViewById(R.id.btn_2);
        digitButton3 = findViewById(R.id.btn_3);
        digitButton4 = findViewById(R.id.btn_4);
        digitButton5 = findViewById(R.id.btn_5);
        digitButton6 = findViewById(R.id.btn_6);
        digitButton7 = findViewById(R.id.btn_7);
        digitButton8 = findViewById(R.id.btn_8);
        digitButton9 = findViewById(R.id.btn_9);
        // 提示文本
        meetingInputText = findViewById(R.id.tv_meeting_input);
        // 摄像和音频控制开关
        micSwitch = findViewById(R.id.csb_open_mic);
        videoSwitch = findViewById(R.id.csb_open_video);
        // 确定和删除按钮
        confirmButton = findViewById(R.id.btn_confirm);
        deleteButton = findViewById(R.id.btn_delete);
        // 返回和上一步按钮
        backButton = findViewById(R.id.iv_back);
        stepOneIndicator = findViewById(R.id.iv_step_1);
        stepTwoIndicator = findViewById(R.id.iv_step_2);
        // VIP会议室 & 自由会议室按钮
        vipMeetingRoomTab = findViewById(R.id.tv_vip_meeting_room);
        freeMeetingRoomTab = findViewById(R.id.tv_free_meeting_room);
        vipMeetingArrow = findViewById(R.id.img_vip_meeting_arrow);
        freeMeetingArrow = findViewById(R.id.img_free_meeting_arrow);

        // 自由房间提示
        freeMeetingHintView = findViewById(R.id.free_meeting_hint_view);
        // 分割线
        dividerLine = findViewById(R.id.view_line);
        // 三角形按钮
        triangleImage = findViewById(R.id.img_triangle_popupwindow);
        // 关闭按钮
        dialogCloseButton = findViewById(R.id.iv_dialog_close);

        // setOnClickListener keeps one listener per view, so bindClickListeners, which runs after
        // this, replaces this handler with the activity's onClick.
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            finish();
        });

    }

    /**
     * 向服务器发送加入会议的请求。
     */
    private void requestJoinMeeting() {
        // 创建加入会议的交互器
        joinMeetingInteractor = new JoinMeetingInteractorImpl(new IOExecutor(), new UIExecutor(),
                new JoinMeetingRepositoryImpl());
        // 构建加入会议参数对象
        JoinMeetingParameter parameter = new JoinMeetingParameter();
        // Reads the ID saved in step one or from history, not the live builder.
        parameter.setMeetingId(meetingId); // 设置会议 ID
        parameter.setAudioOn(micSwitch.isChecked());
        parameter.setVideoOn(videoSwitch.isChecked()); // 设置是否开启视频
        // The device name is used only when it is non-empty; otherwise the parameter's name is
        // left unset.
        String deviceName = DisplayNameUtil.getDeviceName(getApplicationContext());
        if (!TextUtils.isEmpty(deviceName)) {
            parameter.setName(deviceName);
        }
        // 设置会议密码
        parameter.setPassword(joinPassword);
        // Kept in the session manager so code running after the board activity opens can read the
        // join password.
        MeetingSessionManager.getInstance().meetingPassword = joinPassword;
        // 执行加入会议请求
        joinMeetingInteractor.execute(parameter, new VPanelObserver<MeetingInfo>() {
            // Runs after LoadingUtil.showLoading from checkLoginAndJoin, so every path dismisses
            // the loading view first.
            @Override
            public void onError(VPanelThrowable e) {
                LoadingUtil.dismissLoading();// 取消等待框
                ErrorCode errorCode = e.getErrorCode();
                // Token and account errors wipe the stored identity in memory and in preferences,
                // then go through checkLoginAndJoin again. Any other code just shows the server's
                // message as a toast.
                switch (errorCode) {
                    case ACCESS_TOKEN_INVALID:
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCOUNT_EXPIRED:
                    case ACCOUNT_UNACTIVATED:
                        //注销  跳转登录页面
                        VPanelLoginSession.setUserId("");
                        VPanelLoginSession.setNickName("");
                        // The three preference keys are written with empty strings, so later reads
                        // find no saved token, user ID or user name.
                        SpUtil.putString3(JoiningMeetingActivityV2.this.getApplicationContext(), "access_token",
                                "");
                        SpUtil.putString3(JoiningMeetingActivityV2.this.getApplicationContext(), "user_id", "");
                        SpUtil.putString3(JoiningMeetingActivityV2.this.getApplicationContext(), "user_name",
                                "");
                        checkLoginAndJoin();
                        break;
                    default:
                        String message = e.getErrorMessage(JoiningMeetingActivityV2.this.getApplicationContext());
                        ToastUtil.show(JoiningMeetingActivityV2.this.getApplicationContext(), message);
                }
            }

            @Override
            public void onNext(MeetingInfo meetingInfo) {
                // On success the reply fills the address object, the session singleton and the
                // Global fields before any event is posted, so receivers see the new meeting
                // state.
                Logger4Board.getInstance().writeDebugLog("request join meeting success: " + meetingInfo.toString());
                NetAddressInfo netAddressInfo = new NetAddressInfo();
                netAddressInfo.setHost(meetingInfo.getMeetingServerIp());
                // Integer.parseInt throws NumberFormatException if the port string is not a
                // decimal integer.
                netAddressInfo.setPort(Integer.parseInt(meetingInfo.getMeetingServerPort()));

                //保存会议信息
                MeetingSessionManager.getInstance().setMeetingId(meetingInfo.getMeetingId());
                // The reply's identity serves both as the session access token here and as
                // Global.sessionToken below.
                MeetingSessionManager.getInstance().accessToken = meetingInfo.getIdentity();
                MeetingSessionManager.getInstance().meetingServerIp = meetingInfo.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingServerPort = meetingInfo.getMeetingServerPort();
                MeetingSessionManager.getInstance().zegoRoomId = meetingInfo.getZegoRoomId();
                MeetingSessionManager.getInstance().meetingSysId = meetingInfo.getMeetingSysId();
                MeetingSessionManager.getInstance().free = meetingInfo.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = meetingInfo.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = meetingInfo.getLimit();
                MeetingSessionManager.getInstance().spec = meetingInfo.getSpec();

                LogUtil.debug("pj--测试开关--mCsbOpenMic.isChecked()=" + micSwitch.isChecked() + "mCsbOpenMic.isChecked()=" +
                        videoSwitch.isChecked());
                netAddressInfo.setHost(meetingInfo.getMeetingServerIp());
                netAddressInfo.setPort(Integer.parseInt(meetingInfo.getMeetingServerPort()));
                // The same host and port are set again before the address object is published to
                // Global.
                Global.netAddressInfo = netAddressInfo;
                Global.sessionToken = meetingInfo.getIdentity();
                MeetingSessionManager.getInstance().setMeetingId(meetingInfo.getMeetingId());
                joinIdBuffer = new StringBuilder();// 重置输入缓存
                // 先隐藏所有弹出菜单，再发送加入会议事件
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                // Captures the switch states at success time, not at request time, and marks the
                // joiner as not the host before the join event is posted.
                JoinMeetingVideoState joinVideoState = new JoinMeetingVideoState(micSwitch.isChecked(),
                        videoSwitch.isChecked(), false);
                JoinMeetingVideoState.setHost(false);
                // Posted after HIDE_ALL_POP_UP_MENU, so open pop-up menus are asked to close
                // before the join event is handled.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB, joinVideoState));
                // CLEAR_TOP with SINGLE_TOP reuses an existing board activity in the task and
                // removes the activities above it instead of creating another instance.
                startActivity(new Intent("ralsalio_en_phone.drarerex.com.board_activity")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });

    }

    /**
     * Every keypad and navigation button routes to the single onClick dispatcher; the hint view's
     * join and create callbacks come back through onJoinClick and onCreateClick.
     */
    private void bindClickListeners() {
        digitButton0.setOnClickListener(this);
        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Replaces the finish-only listener set in findViews, so iv_back now runs goBack and does
        // not close the screen.
        backButton.setOnClickListener(this);
        vipMeetingRoomTab.setOnClickListener(this);
        freeMeetingRoomTab.setOnClickListener(this);
        triangleImage.setOnClickListener(this);
        stepOneIndicator.setOnClickListener(this);
        freeMeetingHintView.setOnFreeMeetingHintView(this);
        dialogCloseButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view ID. Each digit button passes its own number to appendDigit.
        int id = v.getId();

        // 处理数字按键点击事件
        if (id == R.id.btn_0) {
            appendDigit(0);
        } else if (id == R.id.btn_1) {
            appendDigit(1);
        } else if (id == R.id.btn_2) {
            appendDigit(2);
        } else if (id == R.id.btn_3) {
            appendDigit(3);
        } else if (id == R.id.btn_4) {
            appendDigit(4);
        } else if (id == R.id.btn_5) {
            appendDigit(5);
        } else if (id == R.id.btn_6) {
            appendDigit(6);
        } else if (id == R.id.btn_7) {
            appendDigit(7);
        } else if (id == R.id.btn_8) {
            appendDigit(8);
        } else if (id == R.id.btn_9) { // 数字按键9被点击
            appendDigit(9);
        } else if (id == R.id.btn_confirm) { // 确定按钮被点击
            submitInput();
        } else if (id == R.id.btn_delete) { // 删除按钮被点击
            deleteLastInput();
        } else if (id == R.id.iv_back) { // 向后按钮被点击
            goBack();
        } else if (id == R.id.iv_dialog_close) { // 关闭按钮被点击
            closeDialog();
        } else if (id == R.id.iv_step_1) {
            // Tapping the first-step indicator from the password step works like goBack in VIP
            // mode; it does nothing while step one is already active.
            if (currentStep != STEP_MEETING_ID) {
                currentStep = STEP_MEETING_ID;
                meetingInputText.setText(meetingId);
                passwordBuilder = new StringBuilder();// 清空文本
                updateStepUi();// 更新UI
            }
        } else if (id == R.id.tv_vip_meeting_room) { // 会议按钮被点击
            // Switching to VIP resets both buffers and the step, so a half-typed free-mode ID
            // never carries into the 6-digit flow. updateStepUi then disables confirm because the
            // buffer is empty.
            freeMode = false;// 禁用自由会议室模式
            dividerLine.setVisibility(View.VISIBLE); // 显示分割线
            triangleImage.setVisibility(View.VISIBLE);// 显示下拉按钮
            vipMeetingArrow.setVisibility(View.VISIBLE);// 显示会议按钮箭头
            freeMeetingArrow.setVisibility(View.INVISIBLE); // 隐藏自由会议室按钮箭头
            freeMeetingHintView.setVisibility(View.INVISIBLE);// 隐藏自由会议室提示视图
            stepOneIndicator.setVisibility(View.VISIBLE);  // 显示步骤指示器
            stepTwoIndicator.setVisibility(View.VISIBLE);
            meetingIdBuilder = new StringBuilder(); // 清空文本
            passwordBuilder = new StringBuilder();
            currentStep = STEP_MEETING_ID; // 将会议ID标志位设置为第一步STEP_MEETING_ID
            meetingInputText.setText(R.string.meeting_id_place_holder); // 设置会议输入提示文本为“会议ID”
            vipMeetingRoomTab.setTextColor(Color.parseColor("#303336"));// 将会议标签文本颜色设置为深灰色
            freeMeetingRoomTab.setTextColor(Color.parseColor("#80303336"));// 将自由会议标签文本颜色设置为半透明深灰色
            updateStepUi();  // 更新步骤UI
        } else if (id == R.id.tv_free_meeting_room) {// 自由会议室按钮被点击
            // Unlike the VIP tab, this branch leaves meetingIdBuilder as it was; only the prompt
            // text returns to the placeholder.
            currentStep = STEP_MEETING_ID;// 将会议ID标志位设置为第一步STEP_MEETING_ID
            dividerLine.setVisibility(View.GONE);// 隐藏分割线
            triangleImage.setVisibility(View.GONE);// 隐藏下拉按钮
            freeMeetingArrow.setVisibility(View.VISIBLE);  // 显示自由会议室按钮箭头
            vipMeetingArrow.setVisibility(View.INVISIBLE); // 隐藏会议按钮箭头
            freeMeetingHintView.setVisibility(View.VISIBLE);// 显示自由会议室提示视图
            stepOneIndicator.setVisibility(View.INVISIBLE);// 隐藏会议步骤指示器
            stepTwoIndicator.setVisibility(View.INVISIBLE);
            meetingInputText.setText(R.string.meeting_id_place_holder); // 设置会议输入提示文本为“会议ID”
            freeMeetingRoomTab.setTextColor(Color.parseColor("#303336"));// 将自由会议标签文本颜色设置为深灰色
            vipMeetingRoomTab.setTextColor(Color.parseColor("#80303336"));// 将会议标签文本颜色设置为半透明深灰色
            // freeMode is set before updateStepUi so the confirm check uses the 4-digit rule.
            freeMode = true; // 设置标志变量 freeMode 为 true，表示进入自由会议室模式
            updateStepUi();  // 更新步骤UI
        } else if (id == R.id.img_triangle_popupwindow) {// 三角形按钮被点击
            // The triangle is flipped to point up while the history popup is open; onDismiss sets
            // it back to point down.
            triangleImage.setImageResource(R.drawable.icon_triangle_top);// 更改图标
            CustomHistoryMeetingIdPopuWindow.show(this, meetingInputText,this);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the CloseLoginEvent posted after it asks any
        // subscribers to close a login screen left open by this activity.
        super.onBackPressed();
        EventBus.getDefault().post(new CloseLoginEvent());
    }


    /**
     * MAIN thread mode delivers the close request on the UI thread, whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseJoinMeetingEvent(CloseJoinMeetingEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUIEvent(UIEvent event) {
        // After a login that happens from this screen, the experience data is fetched again so the
        // free-meeting hint reflects the new account.
        if (event.getType() == UIEvent.EventBusMsgType.LOGIN_SUCCESS) {
            requestUserExperience();
        }
    }

    /**
     * 请求用户体验信息。
     */
    private void requestUserExperience() {
        // Each call builds a new interactor and overwrites the field. The observer callbacks
        // update the hint view, so they rely on the view fields filled in findViews.
        userExperienceInteractor = new GetUserExperienceInteractorImpl(new IOExecutor(), new UIExecutor(),
                new GetUserExperienceRepositoryImpl());
        userExperienceInteractor.execute(null, new VPanelObserver<UserExperienceBean>() {
            @Override
            public void onError(VPanelThrowable e) {
                // Any failure first clears the cached experience and the hint, so stale data from
                // a previous account is not shown.
                Global.setUserExperience(null);
                freeMeetingHintView.updateHint(null);
                // 处理错误并检查错误代码
                ErrorCode errorCode = e.getErrorCode();
                // A failure without an error code ends here, after the hint has been cleared.
                if (errorCode == null) {
                    return;
                }
                switch (errorCode) {
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCESS_TOKEN_INVALID:
                        // Only an invalid or timed-out token resets the login and reopens the
                        // password login dialog; other codes are ignored after the hint reset.
                        VPanelLoginSession.reset();   //重置登录
                        SettingsLoginDialogV2ByPwd.launch(JoiningMeetingActivityV2.this); // 提示登录。
                        break;
                }
            }

            @Override
            public void onNext(UserExperienceBean userExperienceBean) {
                LogUtil.info("pj--requestGetUserExperience成功：userExperienceBean=" + userExperienceBean);
                // 成功获取用户体验信息
                Global.setUserExperience(userExperienceBean);
                // The fetched bean is stored in Global first, so later screens and
                // initFreeMeetingHint can read it without another request.
                freeMeetingHintView.updateHint(userExperienceBean);
            }
        });
    }

    /**
     * Called by the hint view's join action. It enters free-mode input with an empty ID and shows
     * the back button, which goBack uses to bring the hint back.
     */
    @Override
    public void onJoinClick(View view) {
        freeMode = true;// 启用自由会议室模式
        dividerLine.setVisibility(View.GONE);// 隐藏分割线
        triangleImage.setVisibility(View.GONE);// 隐藏下拉按钮
        freeMeetingHintView.setVisibility(View.INVISIBLE);// 隐藏自由会议室提示视图
        backButton.setVisibility(View.VISIBLE);// 显示返回按钮
        // Empties the builder in place; the confirm button is turned off directly because
        // updateStepUi is not called here.
        meetingIdBuilder.setLength(0); // 清空文本
        meetingInputText.setText(R.string.meeting_id_place_holder);// 设置会议输入提示文本为“会议ID”
        confirmButton.setEnabled(false);// 禁用确认按钮
    }

    /**
     * Lets the presenter reach an Android Context through the contract without holding the
     * activity type.
     */
    @Override
    public Context getHostContext() {
        return this;
    }


    /**
     * Only the last experience interactor is disposed here. The registration check prevents
     * unregistering a subscriber that was never registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (userExperienceInteractor != null) {
            userExperienceInteractor.dispose();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Presenter callbacks for leaving the page; exitPage and dismissPage both just finish the
     * activity.
     */
    @Override
    public void exitPage() {
        finish();
    }

    /**
     * Returns the support manager so the presenter can show fragments such as dialogs on this
     * activity.
     */
    @Override
    public FragmentManager provideFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public void dismissPage() {
        finish();
    }

    /**
     * Reacts only in VIP mode and only to the three meeting-ID codes, compared case-insensitively
     * by enum name; any other code returns without changes.
     */
    @Override
    public void onMeetingIdError(String messageCode, Throwable throwable) {
        if (freeMode) {
            return;
        }
        if (!(ErrorCode.MEETING_ID_NO_EXITS.name().equalsIgnoreCase(messageCode)
                || ErrorCode.MEETING_ID_FROZEN.name().equalsIgnoreCase(messageCode)
                || ErrorCode.MEETING_ID_EXPIRED.name().equalsIgnoreCase(messageCode))) {
            return;
        }
        // Clears the ID before goBack, so goBack shows an empty ID; deleteLastInput then sets the
        // placeholder and disables confirm.
        meetingIdBuilder = new StringBuilder();
        meetingId = "";
        goBack();
        deleteLastInput();
    }

    @Override
    public void onCreateClick(View view) {
        // Builds a create-meeting request with a fixed meeting name, an empty password and the
        // login nickname as display name, and leaves the network call to the presenter.
        CreateMeetingParameter createMeetingParameter = new CreateMeetingParameter();
        createMeetingParameter.setMeetingName("vpanelMeetingHD");
        createMeetingParameter.setPassword("");
        createMeetingParameter.setDisplayName(VPanelLoginSession.getNickName());
        createMeetingParameter.setAudioOn(true);
        createMeetingParameter.setLocked(videoSwitch.isChecked());
        createMeetingParameter.setVideoOn(micSwitch.isChecked());
        presenter.createMeeting(createMeetingParameter);
    }

    /**
     * Popup dismissal callback: puts the downward triangle back to match the closed state.
     */
    @Override
    public void onDismiss() {
        triangleImage.setImageResource(R.drawable.icon_triangle_bottom);
    }

    @Override
    public void onMeetingIdSelected(String meetingIdHistory) {
        //选择历史 id
        meetingId = meetingIdHistory;
        // Both the saved ID and the builder take the history entry, so typing continues after the
        // selected digits and appendDigit's length limit counts them.
        meetingIdBuilder = new StringBuilder(meetingId);
        // 如果会议ID字符串为空或为空字符串
        if (TextUtils.isEmpty(meetingId)) {
            meetingInputText.setText(R.string.meeting_id_place_holder);  // 在会议输入框中显示“输入会议ID”
            // Confirm is enabled only when the entry's length fits the current mode, so a 6-digit
            // history ID leaves confirm disabled in free mode.
            confirmButton.setEnabled(freeMode ? meetingIdBuilder.length() == 4 : meetingIdBuilder.length() == 6); // 禁用确认按钮
        } else {
            // 如果会议ID字符串不为空，则在会议输入框中显示该ID字符串
            meetingInputText.setText(meetingId);
            // 根据会议ID长度设置确认按钮的启用状态
            confirmButton.setEnabled(freeMode ? meetingIdBuilder.length() == 4 : meetingIdBuilder.length() == 6);
        }
    }
}
