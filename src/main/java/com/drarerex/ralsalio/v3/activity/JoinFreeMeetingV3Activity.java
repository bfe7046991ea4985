/*
 * Runs the free trial meeting screen, where the user can create a meeting or join one by ID, with
 * camera and microphone choices taken from two toggles. When the screen is created it shows a
 * limits tip built from HTML with a time limit of 60, wires both buttons to the presenter, and
 * then asks for the user's experience data. That result is stored in Global and passed to
 * updateExperienceView; on an error null is passed instead. updateExperienceView enables or
 * disables creating and may rebuild the tip with a limit of 30. The presenter reports back through
 * the JoinFreeMeetingV3 callbacks: on success the screen opens the board activity by its intent
 * action and finishes, and on auth failure it opens the password login screen.
 */
package com.drarerex.ralsalio.v3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarerex.ralsalio.dialog.InputMeetingIdDialogFragment;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoinMeetingVideoState;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.bean.UserExperienceBean;
import com.drarerex.ralsalio.network.exception.ErrorCode;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.GetUserExperienceInteractorImpl;
import com.drarerex.ralsalio.network.repository.GetUserExperienceRepositoryImpl;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.v3.presenter.JoinFreeMeetingPresenterV3;
import com.drarerex.ralsalio.v3.presenter.JoinFreeMeetingV3;
import com.drarerex.ralsalio.v3.widget.CommonToggleItem;
import com.drarerex.ralsalio.v3.widget.CustomAppBar;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.base.BaseActivity;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.SystemUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import org.jetbrains.annotations.Nullable;

/**
 * 免费会议试用 页面
 */
public class JoinFreeMeetingV3Activity extends BaseActivity implements CustomAppBar.OnAppBarCallback, JoinFreeMeetingV3 {

    private CustomAppBar customAppBar;
    private CommonToggleItem cameraToggle;
    private CommonToggleItem micToggle;
    private Button createMeetingButton;
    /**
     * Created in onCreate and given this activity as its view, so its results come back through
     * onJoinSucceeded, onMeetingReady and onAuthFailed.
     */
    private JoinFreeMeetingPresenterV3 presenter;
    private TextView experienceTipText;
    private TextView freeMeetingInfoText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen with LoadingUtil; onDestroy pops it, so the two calls must stay
        // paired.
        LoadingUtil.pushActivity(this);

        setContentView(R.layout.activity_free_meeting);

        customAppBar = findViewById(R.id.custom_app_bar);
        customAppBar.setOnAppBarCallback(this);

        cameraToggle = (CommonToggleItem) findViewById(R.id.common_toggle_open_camera);
        micToggle = (CommonToggleItem) findViewById(R.id.common_toggle_open_mic);

        freeMeetingInfoText = (TextView) findViewById(R.id.tv_free_meeting_info);
        // Starts with 60 as the time limit; updateExperienceView replaces this tip with a limit of
        // 30 once a returning user has trial days left.
        freeMeetingInfoText.setText(Html.fromHtml(buildTipHtml(60)));

        createMeetingButton = (Button) findViewById(R.id.btn_create_meeting);
        View joinMeetingButton = findViewById(R.id.btn_join);

        experienceTipText = (TextView) findViewById(R.id.tv_create_meeting_tip);

        presenter = new JoinFreeMeetingPresenterV3();
        presenter.setView(this);
        createMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shown here is dismissed in onMeetingReady or onJoinSucceeded.
                LoadingUtil.showLoading(JoinFreeMeetingV3Activity.this);
                // The host flag is set before the presenter call, and the join path sets it to
                // false, so the shared state always matches the last button pressed.
                JoinMeetingVideoState.setHost(true);

                boolean micOpen = micToggle.isChecked();

                // Toggle states are read at click time, so changes made after the screen opened
                // are used.
                presenter.createAndJoinMeeting(JoinFreeMeetingV3Activity.this, cameraToggle.isChecked(), micToggle.isChecked());
            }
        });
        joinMeetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JoinMeetingVideoState.setHost(false);
                InputMeetingIdDialogFragment inputMeetingIdDialogFragment = new InputMeetingIdDialogFragment();
                inputMeetingIdDialogFragment.setClickCallback(new InputMeetingIdDialogFragment.OnInputMeetingIdDialogClickCallback() {
                    @Override
                    public void onConfirm(String meetingId) {
                        // Loading is shown only once an ID is confirmed, so cancelling the dialog
                        // leaves no spinner on screen.
                        LoadingUtil.showLoading(JoinFreeMeetingV3Activity.this);

                        boolean micOpen = micToggle.isChecked();

                        presenter.joinMeeting(JoinFreeMeetingV3Activity.this, meetingId,"",
                                cameraToggle.isChecked(),micToggle.isChecked());
                    }
                });
                inputMeetingIdDialogFragment.show(getSupportFragmentManager(), "inputMeetingId");

            }
        });

        // Runs last, after every view field is bound, because the result handlers touch
        // experienceTipText, createMeetingButton and freeMeetingInfoText.
        requestUserExperience();
    }

    /**
     * Builds the HTML for Html.fromHtml: a title line, then list items for the member limit and
     * the time limit. Phones use font sizes 36 and 28 and tablets use 40 and 36. maxMeetingTime is
     * put into the free_meeting_time_limit format string, for example 60 when the screen is
     * created.
     */
    private String buildTipHtml(int maxMeetingTime) {
        StringBuilder builder = new StringBuilder();
        if (!SystemUtil.isTablet(this)){
            builder.append("<font size='36px' color='#303336'>").append(getResources().getString(R.string.warming_info)).append("</font>\n");
            builder.append("<ul>" + "<li><font size='28px' color='#666666'>").append(getResources().getString(R.string.free_meeting_member_limit)).append("</font></li>")
                    .append("<li><font size='28px' color='#666666'>").append(String.format(getResources().getString(R.string.free_meeting_time_limit), maxMeetingTime)).append("</font></li>")
                    .append("<li><font size='28px' color='#666666'>").append("").append("</font></li>");
        }else{
            builder.append("<font size='40px' color='#303336'>").append(getResources().getString(R.string.warming_info)).append("</font>\n");
            builder.append("<ul>" + "<li><font size='36px' color='#666666'>").append(getResources().getString(R.string.free_meeting_member_limit)).append("</font></li>")
                    .append("<li><font size='36px' color='#666666'>").append(String.format(getResources().getString(R.string.free_meeting_time_limit), maxMeetingTime)).append("</font></li>")
                    .append("<li><font size='36px' color='#666666'>").append("").append("</font></li>");
        }

        return builder.toString();
    }

    /**
     * Each call creates new executors, a new repository and a new interactor, and runs it with a
     * null argument; only the observer below changes the UI.
     */
    private void requestUserExperience() {
        LoadingUtil.showLoading(this);
        IOExecutor ioExecutor = new IOExecutor();
        UIExecutor uiExecutor = new UIExecutor();
        GetUserExperienceRepositoryImpl getUserExperienceRepository = new GetUserExperienceRepositoryImpl();

        GetUserExperienceInteractorImpl interactor = new GetUserExperienceInteractorImpl(ioExecutor, uiExecutor, getUserExperienceRepository);
        interactor.execute(null, new VPanelObserver<UserExperienceBean>() {
            @Override
            public void onError(VPanelThrowable throwable) {
                // Any failure clears the stored experience and calls updateExperienceView(null),
                // which disables the create button, whatever the error code.
                LoadingUtil.dismissLoading();
                ToastUtil.show(getBaseContext(), throwable.getErrorMessage(JoinFreeMeetingV3Activity.this.getBaseContext()));
                Global.setUserExperience(null);
                updateExperienceView(null);
                ErrorCode errorCode = throwable.getErrorCode();
                // Without an error code the toast is the only feedback and the user stays on this
                // screen.
                if (errorCode == null) {
                    return;
                }

                // Only an expired or invalid access token sends the user to the password login
                // screen, and this screen finishes.
                if (errorCode == ErrorCode.ACCESS_TOKEN_TIMEOUT || errorCode == ErrorCode.ACCESS_TOKEN_INVALID) {
                    Intent intent = new Intent(JoinFreeMeetingV3Activity.this, SettingsLoginDialogV2ByPwd.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onNext(UserExperienceBean userExperienceBean) {
                LoadingUtil.dismissLoading();
                LogUtil.error("pj--requestGetUserExperience成功：userExperienceBean=" + userExperienceBean);

                // Stored globally before the view is updated, so other code reading Global sees
                // the same data this screen shows.
                Global.setUserExperience(userExperienceBean);
                updateExperienceView(userExperienceBean);
            }
        });
    }

    /**
     * A null bean hides the tip and disables creating. For a first create, the tip shows
     * getFreeVideoTime and the 60 limit tip stays. Otherwise the remaining days decide: for
     * example 3 days shows "3" in the time-left text, keeps create enabled and rebuilds the info
     * tip with 30, while 0 or less disables create and shows the over text.
     */
    public void updateExperienceView(@Nullable UserExperienceBean userExperienceBean) {
        if (userExperienceBean == null) {
            //请求失败
            experienceTipText.setVisibility(View.GONE);
            createMeetingButton.setEnabled(false);
        } else {
            experienceTipText.setVisibility(View.VISIBLE);
            createMeetingButton.setEnabled(true);
            if (userExperienceBean.isFirstCreate()) {
                experienceTipText.setText(String.format(getResources().getString(R.string.string_click_to_experience_7_day), userExperienceBean.getFreeVideoTime()));
            } else {
                long experienceTime = userExperienceBean.getExperienceDays();
                LogUtil.error("pj--体验剩余时间：" + experienceTime);
                if (experienceTime > 0) {
                    experienceTipText.setText(String.format(getResources().getString(R.string.string_experience_time_left), experienceTime));
                    freeMeetingInfoText.setText(Html.fromHtml(buildTipHtml(30)));
                } else {
                    // The enable at the top of this branch is undone here, so a user with no trial
                    // days left cannot create.
                    createMeetingButton.setEnabled(false);
                    experienceTipText.setText(R.string.string_experience_over);
                }
            }
        }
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
        // Sends the user to log in again and closes this screen so it is not left behind the login
        // screen.
        startActivity(new Intent(this, SettingsLoginDialogV2ByPwd.class));
        finish();
    }

    @Override
    public void onJoinSucceeded() {
        LoadingUtil.dismissLoading();
        // onMeetingReady below runs the same steps, so creating and joining both end on the board
        // activity.
        Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
        startActivity(intent);
        finish();
    }

    @Override
    public void onMeetingReady() {
        LoadingUtil.dismissLoading();
        Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from LoadingUtil after the base teardown, matching the push in
        // onCreate.
        LoadingUtil.popActivity();
    }
}
