/*
 * Lets the user type a numeric meeting password on an on-screen keypad, then create and join a
 * meeting with it. Keypad clicks go to onClick, which edits inputBuilder and shows it in
 * meetingInputText. The confirm key calls checkLoginAndCreate, which either opens the login dialog
 * or shows loading and calls createMeeting. On success, the response is copied into the
 * MeetingSessionManager singleton and Global, and enterMeeting posts EventBus events that hand the
 * join to other subscribers before the activity finishes. An EventBus subscription, registered in
 * onCreate and dropped in onDestroy, closes the screen when the user's permissions no longer
 * include the meeting entry.
 */
package com.drarerex.ralsalio.meetingV2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.AbstractInteractorV3;
import com.drarerex.ralsalio.network.base.VPanel2RequestObserver;
import com.drarerex.ralsalio.network.bean.MeetingInfo;
import com.drarerex.ralsalio.network.bean.Permission;
import com.drarerex.ralsalio.network.event.PermissionChangeEvent;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.CreateAndJoinMeetingInteractorImpl;
import com.drarerex.ralsalio.network.interactor.LoginInteractorImpl;
import com.drarerex.ralsalio.network.parameters.CreateMeetingParameter;
import com.drarerex.ralsalio.network.repository.CreateVideoMeetingRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.CustomSwitchButton;
import com.drarerex.ralsalio.view.LoginDialog;
import com.drarerex.ralsalio.view.SettingsLoginDialog;
import com.drarerex.ralsalio_phone.utils.DisplayNameUtil;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.Logger4Board;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.lorrito.datalayer.net.NetAddressInfo;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 创建会议的Activity。通过数字键盘输入会议密码，创建并加入会议。
 */
public class CreateMeetingFragmentV2 extends AppCompatActivity implements View.OnClickListener {
    /**
     * Keypad keys 0 to 9; onClick handles each of them and appends the matching digit.
     */
    private View digit0Button;
    private View digit1Button;
    private View digit2Button;
    private View digit3Button;
    private View digit4Button;
    private View digit5Button;
    private View digit6Button;
    private View digit7Button;
    private View digit8Button;
    private View digit9Button;
    private TextView meetingInputText;
    /**
     * Both switches are read when createMeeting builds the request and again in enterMeeting, so
     * their state at confirm time is what gets sent and posted.
     */
    private CustomSwitchButton openMicSwitch;
    private CustomSwitchButton openVideoSwitch;
    private View confirmButton;
    private View deleteButton;

    private Disposable disposable;
    private LoginInteractorImpl loginInteractor;
    private LoginDialog loginDialog;

    /**
     * Password typed so far, digits only. It is the single source for the request password, the
     * session password stored in onResult and the displayed text. enterMeeting replaces it with an
     * empty builder after a join.
     */
    private StringBuilder inputBuilder = new StringBuilder();

    /**
     * Builds a new interactor on every call and sends the current digits as the password. Callers
     * show the loading indicator first (see checkLoginAndCreate). onError dismisses it; onNext
     * does not.
     */
    private void createMeeting() {
        // A new interactor with its own IO and UI executors is built on each call, so nothing on
        // this side is shared between successive confirms.
        AbstractInteractorV3<String, MeetingInfo, CreateMeetingParameter> createMeetingInteractor = new CreateAndJoinMeetingInteractorImpl(new IOExecutor(), new UIExecutor(), new CreateVideoMeetingRepositoryImpl());
        CreateMeetingParameter createMeetingParameter = new CreateMeetingParameter();
        // The meeting name is fixed and audio is always on; only the password, device display name
        // and switch states vary between requests.
        createMeetingParameter.setMeetingName("vpanelMeeting");
        createMeetingParameter.setPassword(inputBuilder.toString());
        createMeetingParameter.setDisplayName(DisplayNameUtil.getDeviceName(getApplicationContext()));
        createMeetingParameter.setAudioOn(true);
        createMeetingParameter.setVideoOn(openMicSwitch.isChecked());
        createMeetingParameter.setLocked(openVideoSwitch.isChecked());

        createMeetingInteractor.execute(createMeetingParameter, new VPanel2RequestObserver<MeetingInfo, MeetingInfo>() {
            @Override
            public void onResult(MeetingInfo meetingInfo) {
                // Stores the ids and the typed password in the session singleton; the password is
                // read from inputBuilder at the moment this callback runs.
                MeetingSessionManager.getInstance().setMeetingId(meetingInfo.getMeetingId());
                MeetingSessionManager.getInstance().meetingSysId = meetingInfo.getMeetingSysId();
                MeetingSessionManager.getInstance().meetingPassword = CreateMeetingFragmentV2.this.inputBuilder.toString();
            }

            @Override
            public void onNext(MeetingInfo model) {
                Logger4Board.getInstance().writeDebugLog("response join meeting success: " + model.toString());
                // Copies the server address, access token, room id and plan limits into the
                // session singleton before enterMeeting posts the join event, so these values are
                // already set when it goes out.
                MeetingSessionManager.getInstance().meetingServerIp = model.getMeetingServerIp();
                MeetingSessionManager.getInstance().meetingServerPort = model.getMeetingServerPort();
                MeetingSessionManager.getInstance().accessToken = model.getIdentity();
                MeetingSessionManager.getInstance().zegoRoomId = model.getZegoRoomId();
                MeetingSessionManager.getInstance().free = model.isFree();
                MeetingSessionManager.getInstance().remainingSeconds = model.getRemainingSeconds();
                MeetingSessionManager.getInstance().limit = model.getLimit();
                MeetingSessionManager.getInstance().spec = model.getSpec();
                enterMeeting(model);
                // Closes this screen once the join event has been posted.
                finish();
            }

            @Override
            public void onError(VPanelThrowable throwable) {
                throwable.printStackTrace();
                // Dismissed first so that every error path, including the re-login path below,
                // starts with no loading indicator; checkLoginAndCreate shows it again if it
                // creates again.
                LoadingUtil.dismissLoading();
                ErrorCode errorCode = throwable.getErrorCode();
                String errorLog = "onError: " + errorCode;
                switch (errorCode) {
                    // Token and account failures wipe the in-memory and stored login data, then
                    // retry through checkLoginAndCreate, which opens the login dialog or repeats
                    // the request depending on VPanelLoginSession.isLoggedIn().
                    case ACCESS_TOKEN_TIMEOUT:
                    case ACCESS_TOKEN_INVALID:
                    case ACCOUNT_EXPIRED:
                    case ACCOUNT_UNACTIVATED:
                        VPanelLoginSession.setUserId("");
                        VPanelLoginSession.setNickName("");
                        SpUtil.putString3(getApplicationContext(), "access_token", "");
                        SpUtil.putString3(getApplicationContext(), "user_id", "");
                        SpUtil.putString3(getApplicationContext(), "user_name", "");
                        checkLoginAndCreate();
                        break;
                    default:
                        // Any other error code is only reported as a toast; the typed password is
                        // kept so the user can confirm again.
                        ToastUtil.showToast(CreateMeetingFragmentV2.this, throwable.getErrorMessage(CreateMeetingFragmentV2.this));
                }

            }
        });
    }


    /**
     * Points Global at the meeting server and identity from the response, resets the typed input,
     * then posts two events in order: one to hide all pop-up menus, then JOIN_MEETING_FROM_WEB
     * carrying the join state.
     */
    private void enterMeeting(MeetingInfo meetingInfo) {
        NetAddressInfo addressInfo = new NetAddressInfo();
        addressInfo.setHost(meetingInfo.getMeetingServerIp());
        addressInfo.setPort(Integer.valueOf(meetingInfo.getMeetingServerPort()));
        Global.netAddressInfo = addressInfo;
        Global.sessionToken = meetingInfo.getIdentity();
        MeetingSessionManager.getInstance().setMeetingId(meetingInfo.getMeetingId());
        MeetingSessionManager.getInstance().meetingSysId = meetingInfo.getMeetingSysId();
        // A new builder replaces the old one; strings already taken from it are unaffected, and
        // onClick starts again from empty.
        inputBuilder = new StringBuilder();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        // The constructor writes the mic, video and sign-in flags into JoinMeetingVideoState's
        // static fields, so this also updates the process-wide join state; setHost then marks this
        // device as host.
        JoinMeetingVideoState joinMeetingVideoState = new JoinMeetingVideoState(openMicSwitch.isChecked(),
                openVideoSwitch.isChecked(), false);
        JoinMeetingVideoState.setHost(true);
        UIEvent joinMeetingVideState = new UIEvent(UIEvent.EventBusMsgType.JOIN_MEETING_FROM_WEB,
                joinMeetingVideoState);
        EventBus.getDefault().post(joinMeetingVideState);
    }

    /**
     * Entry point for both the confirm key and the re-login retry in onError.
     */
    private void checkLoginAndCreate() {
        if (!VPanelLoginSession.isLoggedIn()) {
            SettingsLoginDialog.startWithAnim(this, true);
        } else {
            LoadingUtil.showLoading(this);
            createMeeting();
        }
    }

    /**
     * Must run after initViews, because it dereferences the view fields that initViews fills. It
     * also registers this activity with EventBus, which onDestroy undoes.
     */
    private void bindClickListeners() {
        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    private void initViews() {

        digit0Button = findViewById(R.id.btn_0);
        digit1Button = findViewById(R.id.btn_1);
        digit2Button = findViewById(R.id.btn_2);
        digit3Button = findViewById(R.id.btn_3);
        digit4Button = findViewById(R.id.btn_4);
        digit5Button = findViewById(R.id.btn_5);
        digit6Button = findViewById(R.id.btn_6);
        digit7Button = findViewById(R.id.btn_7);
        digit8Button = findViewById(R.id.btn_8);
        digit9Button = findViewById(R.id.btn_9);
        meetingInputText = findViewById(R.id.tv_meeting_input);
        openMicSwitch = findViewById(R.id.csb_open_mic);
        openVideoSwitch = findViewById(R.id.csb_open_video);
        confirmButton = findViewById(R.id.btn_confirm);
        deleteButton = findViewById(R.id.btn_delete);


        // The back arrow closes the screen without sending anything.
        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            finish();
        });
    }


    /**
     * Runs on the main thread because it may finish the activity. The screen stays open only if
     * the logged-in permission list has an entry named "8003"; a null list, an empty list or a
     * list without that name closes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePermissionChangeEvent(PermissionChangeEvent permissionStatusChangeEvent) {
        LogUtil.verbose("pj--CreateMeetingFragmentV2:handlePermissionChangeEvent");
        boolean isHasMeetingPermission = false;
        List<Permission> permissions = VPanelLoginSession.getPermissions();
        LogUtil.info("pj--CreateMeetingFragmentV2:handlePermissionChangeEvent:permissions=" + permissions);
        if (permissions != null) {
            for (Permission permission : permissions) {
                if ("8003".equals(permission.getName())) {
                    isHasMeetingPermission = true;
                    break;
                }
            }
            if (!isHasMeetingPermission) {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * Called when a view has been clicked.
     *
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {
        // Digit keys append one character each, with no length limit. Confirm sends whatever is
        // typed, including an empty string. Delete removes the last character and does nothing on
        // an empty buffer.
        int id = view.getId();
        if (id == R.id.btn_0) {
            inputBuilder.append("0");
        } else if (id == R.id.btn_1) {
            inputBuilder.append("1");
        } else if (id == R.id.btn_2) {
            inputBuilder.append("2");
        } else if (id == R.id.btn_3) {
            inputBuilder.append("3");
        } else if (id == R.id.btn_4) {
            inputBuilder.append("4");
        } else if (id == R.id.btn_5) {
            inputBuilder.append("5");
        } else if (id == R.id.btn_6) {
            inputBuilder.append("6");
        } else if (id == R.id.btn_7) {
            inputBuilder.append("7");
        } else if (id == R.id.btn_8) {
            inputBuilder.append("8");
        } else if (id == R.id.btn_9) {
            inputBuilder.append("9");
        } else if (id == R.id.btn_confirm) {
            checkLoginAndCreate();
        } else if (id == R.id.btn_delete) {
            if (inputBuilder.length() >= 1) {
                inputBuilder.delete(inputBuilder.length() - 1, inputBuilder.length());
            }
        }
        // The display is refreshed after every click, including confirm. For example, typing 1 and
        // 2 then delete shows "1", and one more delete brings back the placeholder text.
        if (inputBuilder.length() == 0) {
            meetingInputText.setText(getString(R.string.set_password_place_holder));
        } else {
            meetingInputText.setText(inputBuilder.toString());
        }
    }


    /**
     * 进入界面的时候
     *
     * @param savedInstanceState 该界面被重建时保存的数据
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_meeting_phone);
        // Views are looked up before bindClickListeners uses them.
        initViews();
        bindClickListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in bindClickListeners so the destroyed activity stops
        // receiving permission events.
        EventBus.getDefault().unregister(this);

    }
}
