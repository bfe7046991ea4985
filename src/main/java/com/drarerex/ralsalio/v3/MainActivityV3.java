/*
 * Main tabbed screen: restores a saved login, shows four fragment tabs and routes login, refresh,
 * invite-link and network events. onCreate registers with EventBus and two broadcast receivers,
 * builds the tabs and their views into tabViews, and starts the splash screen when the stored
 * version name differs; onDestroy undoes those registrations. onStart, unless the version changed,
 * either sends a logged-out user to the login screen (request 1022) and finishes, or checks for
 * updates, posts a RefreshDataEvent for the checked tab and joins any meeting link in the launch
 * intent. onNewIntent does the same for intents delivered to the running screen.
 */
package com.drarerex.ralsalio.v3;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TabHost;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.RefreshTokenInteractorImpl;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.network.repository.RefreshTokenRepositoryImpl;
import com.drarerex.ralsalio.utility.InviteMeetingUtil;
import com.drarerex.ralsalio.v3.Event.CloseMainActivityEvent;
import com.drarerex.ralsalio.v3.Event.RefreshDataEvent;
import com.drarerex.ralsalio.v3.activity.NoIntentInfoActivity;
import com.drarerex.ralsalio.v3.bean.VPanelTab;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentContactV3;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentHostV3;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentScheduleV3;
import com.drarerex.ralsalio.v3.fragment.MeetingFragmentSettingV3;
import com.drarerex.ralsalio.v3.utils.InviteMeetingUtilV3;
import com.drarerex.ralsalio.v3.widget.TabView;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.event.NetWorkStateChangedEvent;
import com.drarerex.ralsalio_phone.event.ShowToastEvent;
import com.drarerex.ralsalio_phone.receiver.NetWorkStateReceiver;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;
import com.drarerex.ralsalio_phone.utils.UpdateUtil;
import com.brivanex.update.UpdateManager;
import com.brivanex.update.bean.GetVersionParameters;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class MainActivityV3 extends BaseActivity {
    private FragmentTabHost tabHost;
    /**
     * TabViews keyed by tab name, the same strings used as TabSpec tags, so onTabSelected can
     * match the tabId it is given. Being a HashMap, its iteration order is not tab order, and
     * updateHostMeetingList takes the first checked view it meets.
     */
    private Map<String, TabView> tabViews = new HashMap<>();
    public String aliasTag = "MSG_SET_ALIAS";
    private NetWorkStateReceiver networkReceiver;
    private UpdateReceiver updateReceiver;
    /**
     * Starting at zero makes the first back press always take the toast branch, since the elapsed
     * time is then the whole epoch time.
     */
    private long lastBackPressTime = 0;
    /**
     * Filled once by initTabs; onCreate adds tabs to the host in this list's order.
     */
    private List<VPanelTab> tabs = new ArrayList<>();
    /**
     * Message code that aliasHandler answers by calling setJPushAlias again; onDestroy removes
     * pending messages with this code.
     */
    private int aliasRetryWhat = 1010;
    /**
     * Built while the activity is constructed on the main thread, so this no-argument Handler
     * delivers to the main looper and setJPushAlias reruns there.
     */
    private Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == aliasRetryWhat) {
                setJPushAlias();
            }
        }
    };

    /**
     * Asks UpdateManager for a new version only when the time stored under
     * check_update_duration_key is more than 30 minutes old (1000*60*30 = 1,800,000 ms); -1 there
     * counts as never checked. With a stored time 10 minutes old nothing happens, with 31 minutes
     * it checks. This method only reads that key.
     */
    private void checkUpdate() {
        long currentTime = System.currentTimeMillis();
        long lastCheckTime = SpUtil.getLong4(this, "check_update_duration_key");
        if (lastCheckTime == -1 || currentTime - lastCheckTime > 1000 * 60 * 30) {
            GetVersionParameters parameters = new GetVersionParameters();
            parameters.setUserName(VPanelLoginSession.getUserId());
            UpdateManager.getInstance().checkUpdate(this, parameters);
        }
    }

    /**
     * Tab order here is display order. The names "host", "schedule", "contact" and "setting" are
     * also the keys matched in onTabSelected and updateHostMeetingList, so renaming one means
     * changing those too.
     */
    private void initTabs() {
        // Inside initTabs this local hides the tabHost field; it is the VPanelTab for the home
        // tab.
        VPanelTab tabHost = new VPanelTab();//主页
        VPanelTab tabSchedule = new VPanelTab();//日程
        VPanelTab tabContacts = new VPanelTab();//联系人
        VPanelTab tabSetting = new VPanelTab();//设置


        tabHost.setIconRes(R.drawable.meeting_host_selector);
        tabHost.setTabName("host");
        tabHost.setTextRes(R.string.meeting_tab_host);
        tabHost.setFragmentClz(MeetingFragmentHostV3.class);

        tabSchedule.setIconRes(R.drawable.meeting_schedule_selector);
        tabSchedule.setTabName("schedule");
        tabSchedule.setTextRes(R.string.meeting_tab_schedule);
        tabSchedule.setFragmentClz(MeetingFragmentScheduleV3.class);

        tabContacts.setIconRes(R.drawable.meeting_contact_selector);
        tabContacts.setTabName("contact");
        tabContacts.setTextRes(R.string.meeting_tab_contact);
        tabContacts.setFragmentClz(MeetingFragmentContactV3.class);

        tabSetting.setIconRes(R.drawable.meeting_setting_selector);
        tabSetting.setTabName("setting");
        tabSetting.setTextRes(R.string.meeting_tab_setting);
        tabSetting.setFragmentClz(MeetingFragmentSettingV3.class);

        tabs.add(tabHost);
        tabs.add(tabSchedule);
        tabs.add(tabContacts);
        tabs.add(tabSetting);
    }

    /**
     * Copies the saved login fields into VPanelLoginSession only when a non-empty access token is
     * stored; the other fields default to empty strings. The session is filled before refreshToken
     * and setJPushAlias run, because setJPushAlias reads the user id. Returns whether a token was
     * found.
     */
    private boolean restoreLoginSession() {
        String accessToken = SpUtil.getString3(MainActivityV3.this, "access_token", "");
        String userId = SpUtil.getString3(MainActivityV3.this, "user_id", "");
        String userName = SpUtil.getString3(MainActivityV3.this, "user_name", "");
        String useEmail = SpUtil.getString3(MainActivityV3.this, "email", "");
        String userPhoneNum = SpUtil.getString3(MainActivityV3.this, "phoneNum", "");
        boolean hasToken = !TextUtils.isEmpty(accessToken);

        if (hasToken) {
            VPanelLoginSession.setAccessToken(accessToken);
            VPanelLoginSession.setUserId(userId);
            VPanelLoginSession.setNickName(userName);
            VPanelLoginSession.setEmail(useEmail);
            VPanelLoginSession.setPhoneNumber(userPhoneNum);
            refreshToken();
            setJPushAlias();
        }
        return hasToken;
    }

    /**
     * True when no version name is stored (first run) or the stored one differs, ignoring case,
     * from the installed app's. The key is only read here, so the answer stays the same across
     * calls while the stored value does. When true, onCreate starts the splash screen and onStart
     * skips all its work.
     */
    private boolean isVersionChanged() {
        String lastVersion = SpUtil.getString3(MainActivityV3.this, "current_version_name", "");
        if (TextUtils.isEmpty(lastVersion)) {
            return true;
        }
        if (!lastVersion.equalsIgnoreCase(UpdateUtil.getVersionName(this))) {
            return true;
        }
        return false;
    }

    /**
     * Selects the TabView whose key equals tabId ignoring case and deselects every other one, so
     * exactly one shows selected when tabId is a known tab name.
     */
    private void onTabSelected(String tabId) {
        for (Map.Entry<String, TabView> entry : tabViews.entrySet()) {
            String key = entry.getKey();
            TabView tabView = entry.getValue();
            tabView.setTabSelected(key.equalsIgnoreCase(tabId));
        }
    }

    /**
     * Runs the token refresh with null input on an IOExecutor and reports on a UIExecutor. The
     * observer only logs success and the error code.
     */
    private void refreshToken() {
        RefreshTokenInteractorImpl refreshToken = new RefreshTokenInteractorImpl(
                new IOExecutor(), new UIExecutor(), new RefreshTokenRepositoryImpl());

        refreshToken.execute(null, new VPanelObserver<String>() {
            @Override
            public void onNext(String accessToken) {
                LogUtil.info("pj--refreshT成功");
            }

            @Override
            public void onError(VPanelThrowable exception) {
                ErrorCode errorCode = exception.getErrorCode();
                LogUtil.info("pj--refreshT失败-errorCode=" + errorCode);
                if (errorCode != ErrorCode.ACCESS_TOKEN_TIMEOUT) {
                    ErrorCode code = ErrorCode.ACCESS_TOKEN_INVALID;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeThis(CloseMainActivityEvent event) {
        finish();
    }

    /**
     * Only CURRENT_FRAGMENT events are handled here. The events updateHostMeetingList posts carry
     * the checked tab's type, so they do not come back through this path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLoginSuccessUpdateData(RefreshDataEvent event) {
        if (event.getFragmentType() == RefreshDataEvent.FragmentType.CURRENT_FRAGMENT) {
            updateHostMeetingList();
        }
    }

    private void setJPushAlias() {
        // With no user id yet, this returns after queueing a retry. Each retry calls this method
        // again, so the check repeats every 60 s until a user id exists or onDestroy removes the
        // message.
        if (VPanelLoginSession.getUserId() == null) {
            //如果用户id为空，60s以后重新发送请求
            aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(aliasRetryWhat), 60 * 1000);
            return;
        }
        String format = "setJPushAlias: username =  " + VPanelLoginSession.getUserId().toLowerCase();
        // The alias is the user id in lower case, so ids differing only in case share one alias.
        // Only result code 6002 leads to further action: a retry through aliasHandler.
        JPushInterface.setAlias(this, VPanelLoginSession.getUserId().toLowerCase(), new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                switch (i) {
                    case 0:
                        String msg = aliasTag;
                        break;
                    case 6002:
                        // retry setting the alias in 60s
                        String msg1 = aliasTag;
                        aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(aliasRetryWhat), 60 * 1000);
                        break;
                    default:
                        String logs = "Failed with errorCode = " + i;
                        String msg2 = aliasTag;
                        break;
                }
            }
        });
    }

    /**
     * Posts one RefreshDataEvent typed after the first checked TabView found, so the fragment of
     * the visible tab can reload. Nothing is posted when logged out or while tabViews is still
     * empty.
     */
    private void updateHostMeetingList(){
        if (!VPanelLoginSession.isLoggedIn()) {
            return;
        }
        RefreshDataEvent event = new RefreshDataEvent();
        LogUtil.info("pj--mainActivity:updateHostMeetingList()");
        if(tabViews==null || tabViews.isEmpty())return;
        for (Map.Entry<String, TabView> entry : this.tabViews.entrySet()) {
            String key = entry.getKey();
            TabView tabView = entry.getValue();
			LogUtil.info("pj--mainActivity:updateHostMeetingList():key="+key);
            LogUtil.info("pj--mainActivity:updateHostMeetingList():tabView.isChecked()="+tabView.isTabChecked());
            if (tabView.isTabChecked()) {
                if (key.equals("host")) {
                    event.setFragmentType(RefreshDataEvent.FragmentType.HOST);
                }else if(key.equals("schedule")){
                    event.setFragmentType(RefreshDataEvent.FragmentType.SCHEDULE);
                }else if(key.equals("contact")){
                    event.setFragmentType(RefreshDataEvent.FragmentType.CONTACT);
                }else if(key.equals("setting")){
                    event.setFragmentType(RefreshDataEvent.FragmentType.SETTING);
                } else{
                    event.setFragmentType(RefreshDataEvent.FragmentType.HOST);
                }
                break;
            }

        }
        // If no view reports checked, the event is posted without any type being set here.
        EventBus.getDefault().post(event);

    }

    /**
     * Runtime permissions exist only from API 23 (M), so earlier versions return at once. If any
     * one of the five permissions is missing, all five are requested together, and the callback
     * only builds a log string.
     */
    public void requestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        boolean PERMISSION_READ_IS_GRANTED = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        boolean PERMISSION_WRITE_IS_GRANTED = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        boolean PERMISSION_RECORD_IS_GRANTED = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;

        boolean PERMISSION_CAMERA_IS_GRANTED = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        boolean PERMISSION_SMS_IS_GRANTED = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED;

        if (!PERMISSION_READ_IS_GRANTED || !PERMISSION_WRITE_IS_GRANTED || !PERMISSION_RECORD_IS_GRANTED || !PERMISSION_CAMERA_IS_GRANTED || !PERMISSION_SMS_IS_GRANTED) {
            new RxPermissions(activity)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            String log = "accept: " + granted;
                            String msg = aliasTag;
                        }
                    });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info("pj--MainactivityV3:onActivityResult():requestCode="+requestCode+"--resultCode="+resultCode);
        // 1022 is the request code onStart and onNewIntent use when starting the login screen.
        if (requestCode == 1022) {
            //登录页面返回的值
            if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled login still refreshes the checked tab's data.
                updateHostMeetingList();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Exiting needs two presses under 2000 ms apart. A second press 1500 ms after the first
        // exits; one 2500 ms later shows the toast again and restarts the timing.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtil.show(this, getString(R.string.main_double_click_tips));
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mainactivity_v3);
        //初始化基础组件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Paired with removeActivity in onDestroy.
        LoadingUtil.pushActivity(this);
        //尝试恢复上次登录的用户信息
        boolean b = restoreLoginSession();

        tabHost = findViewById(R.id.fragment_tab_host);
        // setup must run before any addTab; the tabs' fragments are shown in R.id.fl_content.
        tabHost.setup(this, getSupportFragmentManager(), R.id.fl_content);
        initTabs();

        // Each tab's name is both its TabSpec tag and its tabViews key, which is how onTabSelected
        // maps the changed tabId to its view.
        for (VPanelTab tab : tabs) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tab.getTabName());
            TabView tabImage = new TabView(this);
            tabViews.put(tab.getTabName(), tabImage);
            tabImage.setIndicatorImageRes(tab.getIconRes());
            tabImage.setIndicatorTextRes(tab.getTextRes());
            tabSpec.setIndicator(tabImage);
            // The first tab added becomes current, and host is added first, so its view starts
            // selected to match.
            if (tab.getTabName().equalsIgnoreCase("host")) {
                tabImage.setTabSelected(true);
            }
            tabHost.addTab(tabSpec, tab.getFragmentClz(), null);
        }

        tabHost.setOnTabChangedListener(tabId -> {
            onTabSelected(tabId);
        });

        // The splash screen is started through an implicit action with no transition animation,
        // and this screen stays below it.
        if (isVersionChanged()) {
            Intent intent = new Intent("ralsalio_en_phone.drarerex.splash_activity");
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        networkReceiver = new NetWorkStateReceiver();
        IntentFilter netFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, netFilter);

        //应用升级相关的广播
        updateReceiver = new UpdateReceiver();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("install_apk");
        // Only install_apk broadcasts reach UpdateReceiver.
        registerReceiver(updateReceiver, updateFilter);
        requestPermissions(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration from onCreate. Removing aliasRetryWhat messages stops the 60 s
        // alias retries from calling into a destroyed screen.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        LoadingUtil.removeActivity(this);
        aliasHandler.removeMessages(aliasRetryWhat);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.info("pj--mainActivityV3:onNewIntent():VPanelLoginSession.isLogin()="+VPanelLoginSession.isLoggedIn());
        if(!VPanelLoginSession.isLoggedIn()){
            Intent i=new Intent(this, SettingsLoginDialogV2ByPwd.class);
            i.setData(intent.getData());
            startActivityForResult(i,1022);
            // This screen finishes right after starting login, so it is not left below the login
            // screen.
            finish();
        }else {
                updateHostMeetingList();
                joinInviteMeeting(intent);
        }
    }

    /**
     * Joins the meeting of an invite link (the manifest's VIEW filter) and opens the board; six
     * digits are a scheduled (VIP) meeting, as in the meeting list. The link is taken off the
     * intent, so a later return to this screen does not join again.
     */
    private void joinInviteMeeting(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        intent.setData(null);
        // meetingId may be null, which takes the regular join branch below.
        String meetingId = InviteMeetingUtil.getMeetingIdFromUri(uri);
        InviteMeetingUtilV3.OnInviteJoinMeetingCallback callback = new InviteMeetingUtilV3.OnInviteJoinMeetingCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                // Only the VIP join calls this; the other join opens the board itself.
                startActivity(new Intent("ralsalio_en_phone.drarerex.com.board_activity"));
            }

            @Override
            public void onFailure(String failureMessage) {
                ToastUtil.showToast(MainActivityV3.this, failureMessage);
            }
        };
        // The length alone decides the join: 123456 joins as VIP, while 1234567 or 12345 join as a
        // regular meeting.
        if (meetingId != null && meetingId.length() == 6) {
            JoinVIPMeetingParameter parameter = new JoinVIPMeetingParameter();
            parameter.setMeetingId(meetingId);
            parameter.setPassword(InviteMeetingUtil.getPwdFromUri(uri));
            // The VIP join also sends version V2, the nickname as display name and a fixed meeting
            // name; the regular join sends the nickname as its name.
            parameter.setVersion("V2");
            parameter.setDisplayName(VPanelLoginSession.getNickName());
            parameter.setName("vpanelMeeting");
            InviteMeetingUtilV3.joinVipMeeting(this, parameter, callback);
        } else {
            JoinMeetingParameter parameter = new JoinMeetingParameter();
            parameter.setMeetingId(meetingId);
            parameter.setPassword(InviteMeetingUtil.getPwdFromUri(uri));
            parameter.setName(VPanelLoginSession.getNickName());
            InviteMeetingUtilV3.joinMeeting(this, parameter, callback);
        }
    }

    /**
     * The receiver registered in onCreate reports a lost connection here; the no-network page
     * closes itself when a connection returns. In a meeting the menu's receiver reports it too,
     * and the page already on top takes that start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetWorkState(NetWorkStateChangedEvent event) {
        if (event.getNetState() == NetWorkStateChangedEvent.NetStateType.TYPE_NONE_CONNECTED) {
            startActivity(new Intent(this, NoIntentInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastEventHandler(ShowToastEvent event) {
        // Only ShowOtherContentEvent shows anything. A null or empty text is ignored, and other
        // message types fall through.
        switch (event.getMsgType()) {
            case ShowOtherContentEvent:
                String toastText = event.getToastText();
                if (TextUtils.isEmpty(toastText)) {
                    return;
                }
                ToastUtil.showText(this, toastText);
                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!isVersionChanged()) {
            if (!VPanelLoginSession.isLoggedIn()) {
                Intent i = new Intent(this, SettingsLoginDialogV2ByPwd.class);
                // The launch intent's link data goes along to the login screen, so the link
                // survives the login step.
                i.setData(getIntent().getData());
                startActivityForResult(i, 1022);
                finish();
            } else{
                checkUpdate();
                updateHostMeetingList();
                joinInviteMeeting(getIntent());
            }
        }

    }

    /**
     * An inner, non-static class, so it can call this activity's checkUpdate. An install_apk
     * broadcast is still subject to that method's 30-minute throttle.
     */
    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = aliasTag;
            String log = "onReceive: " + intent.getAction();
            if (intent.getAction().equals("install_apk")) {
                checkUpdate();
            }
        }
    }

}
