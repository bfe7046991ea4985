/*
 * Lets the user join a VIP meeting by a six-character ID, with camera and microphone choices from
 * two toggles and a list of past IDs. IDs of successful joins are saved in shared preferences
 * under vipMeetingCacheKey as one comma-separated string, newest first. The indicator switches the
 * screen between input mode and a history list, and picking an entry fills the input and goes back
 * to input mode. The presenter answers a join through callbacks. A password error opens a password
 * dialog that retries with currentMeetingId, success saves the ID and opens the board activity,
 * and an auth failure opens the login screen.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.dialog.InputPwdDialogFragment;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.adapter.VipCacheMeetingAdapter;
import com.drarerex.ralsalio.v3.presenter.JoinMeetingPresenterV3;
import com.drarerex.ralsalio.v3.presenter.JoinMeetingViewV3;
import com.drarerex.ralsalio.v3.widget.CommonToggleItem;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.SpUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 加入VIP 会议 页面
 */

public class JoinVipMeetingV3Activity extends BaseActivity implements CustomAppBar.OnAppBarCallback, JoinMeetingViewV3, VipCacheMeetingAdapter.OnVipMeetingIdClickCallback {

    private CustomAppBar customAppBar;
    private CommonToggleItem cameraToggle;
    private CommonToggleItem micToggle;
    private JoinMeetingPresenterV3 presenter;

    /**
     * Every read and write of the ID history goes through SpUtil with this key; an empty string
     * means no history.
     */
    public static final String vipMeetingCacheKey = "VIP_MEETING_CACHE_KEY";
    private RecyclerView meetingHistoryList;
    private ImageView historyIndicator;

    private View joinButton;


    private VipCacheMeetingAdapter cacheAdapter;

    /**
     * Set on each validated join click so the password dialog's retry uses the same ID that was
     * typed.
     */
    private String currentMeetingId;

    private View noHistoryView;
    private EditText meetingIdInput;
    private View clearAllButton;

    /**
     * Created on the first password error and reused after that, so its callback and settings are
     * set up only once.
     */
    private InputPwdDialogFragment pwdDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with popActivity in onDestroy.
        LoadingUtil.pushActivity(this);

        setContentView(R.layout.activity_vip_meeting);
        presenter = new JoinMeetingPresenterV3();
        presenter.setView(this);

        customAppBar = findViewById(R.id.custom_app_bar);
        noHistoryView = findViewById(R.id.tv_no_meeting_history);
        meetingIdInput = findViewById(R.id.et_meeting_id);

        customAppBar.setOnAppBarCallback(this);

        cameraToggle = (CommonToggleItem) findViewById(R.id.common_toggle_open_camera);
        micToggle = (CommonToggleItem) findViewById(R.id.common_toggle_open_mic);

        meetingHistoryList = (RecyclerView) findViewById(R.id.meeting_history_list);

        clearAllButton = findViewById(R.id.btn_clear_all);


        View indicator = findViewById(R.id.fl_indicator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        meetingHistoryList.setLayoutManager(layoutManager);
        cacheAdapter = new VipCacheMeetingAdapter();
        // May be null when nothing is cached; the adapter gets the list as returned.
        List<String> cacheList = loadCachedMeetingIds();
        meetingHistoryList.setAdapter(cacheAdapter);
        cacheAdapter.setMeetingIds(cacheList);
        cacheAdapter.setClickCallback(this);

        meetingIdInput.clearFocus();

        historyIndicator = (ImageView) findViewById(R.id.iv_meeting_history_indicator);

        joinButton = findViewById(R.id.btn_join);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = meetingIdInput.getText().toString();
                // The ID must be exactly six characters: for example "12345" or "1234567" shows
                // the error toast and nothing is sent.
                if (TextUtils.isEmpty(id) || id.length() != 6) {
                    ToastUtil.show(JoinVipMeetingV3Activity.this, getString(R.string.error_code_meeting_id_error));
                    return;
                }
                currentMeetingId = id;

                presenter.joinVipMeeting(JoinVipMeetingV3Activity.this, id, "", cameraToggle.isChecked(), micToggle.isChecked());
            }
        });


        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator toggles the history list. Opening it disables the input, reloads
                // the IDs from preferences so recent joins appear, shows the empty message if
                // there are none, and swaps the join button for the clear-all button.
                if (meetingHistoryList.getVisibility() == View.VISIBLE) {
                    collapseHistory();
                } else {
                    meetingIdInput.setEnabled(false);
                    meetingIdInput.clearFocus();
                    cacheAdapter.setMeetingIds(loadCachedMeetingIds());
                    meetingHistoryList.setVisibility(View.VISIBLE);
                    if (cacheAdapter.isEmpty()) {
                        noHistoryView.setVisibility(View.VISIBLE);
                    } else {
                        noHistoryView.setVisibility(View.INVISIBLE);
                    }

                    clearAllButton.setVisibility(View.VISIBLE);
                    joinButton.setVisibility(View.INVISIBLE);
                    historyIndicator.setImageResource(R.drawable.icon_shangjiantou);
                }
            }
        });

        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing an empty string makes loadCachedMeetingIds return null, which matches
                // the null given to the adapter. The list stays open and shows the empty message.
                SpUtil.putString3(JoinVipMeetingV3Activity.this, vipMeetingCacheKey, "");
                cacheAdapter.setMeetingIds(null);
                noHistoryView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns null when nothing is stored, or when splitting on commas gives no items (for example
     * a string made only of commas). Otherwise it returns the IDs in stored order, so
     * "123456,654321" gives two entries with the newest first.
     */
    private List<String> loadCachedMeetingIds() {
        String cachedIds = SpUtil.getString3(this, vipMeetingCacheKey, "");
        if (TextUtils.isEmpty(cachedIds)) {
            return null;
        }
        String[] array = cachedIds.split(",");
        if (array.length == 0) {
            return null;
        }
        List<String> cacheList = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            cacheList.add(array[i]);
        }
        return cacheList;
    }

    /**
     * Reverses everything the indicator does when opening the list, including enabling the input
     * again.
     */
    private void collapseHistory() {
        meetingHistoryList.setVisibility(View.INVISIBLE);
        historyIndicator.setImageResource(R.drawable.icon_xiajiantou);
        noHistoryView.setVisibility(View.INVISIBLE);
        clearAllButton.setVisibility(View.INVISIBLE);
        joinButton.setVisibility(View.VISIBLE);
        meetingIdInput.setEnabled(true);
    }

    /**
     * Puts meetingId first, then adds up to ten of the older entries that differ from it. For
     * example, with "111111,222222" stored, joining 222222 saves "222222,111111". The string can
     * hold at most eleven IDs.
     */
    private void cacheMeetingId(String meetingId) {
        String historyMeetingIdsString = SpUtil.getString3(this, vipMeetingCacheKey, "");

        StringBuilder builder = new StringBuilder();
        if (TextUtils.isEmpty(historyMeetingIdsString)) {
            builder.append(meetingId);
        } else {
            String[] array = historyMeetingIdsString.split(",");
            builder.append(meetingId);
            // Limits the scan to the first ten stored entries, which drops the oldest ones.
            for (int i = 0; i <= 9 && i < array.length; i++) {
                if (!TextUtils.equals(meetingId, array[i])) {
                    builder.append(",").append(array[i]);
                }
            }
        }

        SpUtil.putString3(this, vipMeetingCacheKey, builder.toString());
    }


    @Override
    public void onPasswordError() {
        if (pwdDialog == null) {
            pwdDialog = new InputPwdDialogFragment();
            pwdDialog.setClickCallback(new InputPwdDialogFragment.OnInputPwdDialogClickCallback() {
                @Override
                public void onConfirm(String pwd) {
                    LoadingUtil.showLoading(JoinVipMeetingV3Activity.this);
                    presenter.joinVipMeeting(JoinVipMeetingV3Activity.this, currentMeetingId, pwd, cameraToggle.isChecked(), micToggle.isChecked());
                }
            });
            // Turns off dismissal by back press or an outside touch.
            pwdDialog.setCancelable(false);
        }
        // After a failed retry the dialog is already showing, so its text is cleared rather than
        // showing the dialog a second time.
        if (pwdDialog.isVisible()) {
            pwdDialog.setPwdText("");
        } else {
            pwdDialog.show(getSupportFragmentManager(), "inputPwd");
        }
    }

    @Override
    public void onJoinSucceeded(String meetingId) {
        LoadingUtil.dismissLoading();
        // Only successful joins are saved, and the ID used is the one the presenter reports.
        cacheMeetingId(meetingId);
        Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
        startActivity(intent);
        finish();
    }

    @Override
    public void onMeetingIdClicked(String meetingId) {
        if (meetingIdInput != null) {
            meetingIdInput.setText(meetingId);
        }

        // Going back to input mode re-enables the input that opening the list disabled, so the
        // filled ID can be edited or joined.
        collapseHistory();
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onAuthFailed() {
        // Opens the password login screen and closes this one.
        startActivity(new Intent(this, SettingsLoginDialogV2ByPwd.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the pushActivity call in onCreate.
        LoadingUtil.popActivity();

    }
}
