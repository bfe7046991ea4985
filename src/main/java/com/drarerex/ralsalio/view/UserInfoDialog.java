/*
 * Shows the signed-in account's user name, masked phone number and email from stored values, and
 * lets the user rename, change phone or email, or log out. findViews must fill the view fields
 * before setupData and setupListeners use them. A rename confirmed in UpdateItemInfoDialog comes
 * back through onInfoSubmitted, which shows a loading indicator and runs the update request; its
 * success callback updates the session, the stored name and the screen. Phone and email changes
 * run in separate screens whose results arrive in onActivityResult under RESULT_DATA_KEY.
 */
package com.drarerex.ralsalio.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.base.VPanelObserver;
import com.drarerex.ralsalio.network.exception.VPanelThrowable;
import com.drarerex.ralsalio.network.executors.IOExecutor;
import com.drarerex.ralsalio.network.executors.UIExecutor;
import com.drarerex.ralsalio.network.interactor.LogoutInteractorImpl;
import com.drarerex.ralsalio.network.interactor.UpdateUserNameInterractorImpl;
import com.drarerex.ralsalio.network.parameters.UpdateUserNameParameter;
import com.drarerex.ralsalio.network.repository.LogoutRepositoryImpl;
import com.drarerex.ralsalio.network.repository.UpdateUserNameRepositoryImpl;
import com.drarerex.ralsalio.network.util.SpUtil;
import com.drarerex.ralsalio.v3.Event.CloseMainActivityEvent;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class UserInfoDialog extends BaseSettingsDialog implements UpdateItemInfoDialog.OnResetSingleInfoLisenner {

    private View usernameArrow;
    private View nameRow;
    private TextView phoneView;
    private TextView emailView;
    private View phoneEmailGroup;
    private TextView userNameView;
    private View logoutButton;
    /**
     * Kept in a field so onDestroy can dispose of a request still running; each rename replaces
     * it.
     */
    private UpdateUserNameInterractorImpl updateNameInteractor;

    private static final String TAG = "UserInfoDialog";
    /**
     * Extra key under which the phone and email screens return the new value to onActivityResult.
     */
    public static final String RESULT_DATA_KEY = "resultDataKey";

    private static final int REQUEST_EMAIL = 101;
    private static final int REQUEST_PHONE = 102;

    /**
     * Resets VPanelLoginSession, clears the push alias and blanks every stored account key. It
     * then posts events so other screens react to the lost authority and the main activity closes.
     * Finally it opens the password login screen and finishes this one.
     */
    private void clearLoginData()
    {
        LogUtil.printDebug("dev",".SettingsDialog.clearLoginData");
        VPanelLoginSession.reset();
        setJPushAlias();
        SpUtil.putString2(getApplicationContext(), "access_token", "");
        SpUtil.putString2(getApplicationContext(),"user_id","");
        SpUtil.putString2(getApplicationContext(),"user_name","");
        SpUtil.putString2(getApplicationContext(),"email","");
        SpUtil.putString2(getApplicationContext(),"phoneNum","");
        SpUtil.putString2(getApplicationContext(),"nick_name","");
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.AUTHORITY_CHANGE));
        EventBus.getDefault().post(new CloseMainActivityEvent());
        Intent intent = new Intent(this, SettingsLoginDialogV2ByPwd.class);
        startActivity(intent);

        finish();
    }

    // Shows the phone number with its middle digits masked
    private void setMaskedPhone(String phone) {

        // A value of "0" leaves the view unchanged, and numbers of 8 characters or fewer are shown
        // in full. Longer ones keep the first 3 characters and everything from index 7, so
        // "12345678901" becomes "123****8901". The argument must be non-null; both callers pass
        // only non-empty strings.
        if (!phone.equalsIgnoreCase("0")) {
            if (phone.length() > 8) {
                String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
                phoneView.setText(maskedPhone);
            } else {
                phoneView.setText(phone);
            }
        }
    }
    private void requestLogout() {
        LogUtil.printDebug("dev",".SettingsDialog.requestLogout");
        LogoutInteractorImpl interactor =
                new LogoutInteractorImpl(new IOExecutor(), new UIExecutor(), new LogoutRepositoryImpl());
        // Both callbacks do the same work, so a failed logout request still logs the user out
        // locally.
        interactor.execute(null, new VPanelObserver<String>() {
            @Override
            public void onError(VPanelThrowable exception) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(UserInfoDialog.this, getString(R.string.logged_out));
                clearLoginData();
            }

            @Override
            public void onNext(String response) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(UserInfoDialog.this, getString(R.string.logged_out));
                clearLoginData();
            }
        });
    }

    private void updateUserName(final String newUserName) {
        updateNameInteractor =
                new UpdateUserNameInterractorImpl(new IOExecutor(), new UIExecutor(), new UpdateUserNameRepositoryImpl());
        // The request carries the stored current name as the user name and the new value as the
        // display name.
        UpdateUserNameParameter parameter = new UpdateUserNameParameter();
        String userName = SpUtil.getString2(this, "user_name", "");
        parameter.setUserName(userName);
        parameter.setDisplayName(newUserName);
        updateNameInteractor.execute(parameter, new VPanelObserver<Boolean>() {
            @Override
            public void onError(VPanelThrowable exception) {
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(UserInfoDialog.this, exception.getErrorMessage(UserInfoDialog.this));
            }

            @Override
            public void onNext(Boolean response) {
                // On success the new name goes to the session, to storage under "user_name" and to
                // the screen, and CHANGE_USERNAME is posted so other subscribers can refresh. On
                // error nothing local changes and the server's message is shown.
                LoadingUtil.dismissLoading();
                ToastUtil.showToast(UserInfoDialog.this, getString(R.string.user_name_saved));
                VPanelLoginSession.setNickName(newUserName);
                SpUtil.putString2(UserInfoDialog.this, "user_name", newUserName);
                userNameView.setText(newUserName);
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.CHANGE_USERNAME));
            }
        });
    }
    private void setJPushAlias() {

        // Sets the JPush alias to null during logout; the callback reads the result code but takes
        // no further action for any code.
        JPushInterface.setAlias(this, null, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

                switch (i) {
                    case 0: {
                        break;
                    }
                    case 6002: {
                        break;
                    }
                    default: {
                        String logs = "Failed with errorCode = " + i;
                    }
                }
            }
        });
    }
    @Override
    public void onInfoSubmitted(String content) {

        // Called by UpdateItemInfoDialog after its own checks; the loading indicator shown here is
        // dismissed by either callback in updateUserName.
        if (!TextUtils.isEmpty(content)) {
            LoadingUtil.showLoading(this);
            updateUserName(content);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_content;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.settings_user_info);
    }

    @Override
    protected void setupData() {

        String userName = SpUtil.getString2(this, "user_name", "");
        String phoneNum = SpUtil.getString2(this, "phoneNum", "");
        String email = SpUtil.getString2(this, "email", "");
        String nickName = SpUtil.getString2(this,"nick_name","");
        // Without a stored nickname the name row is editable and the phone/email group is hidden.
        // With one, the row is disabled, its arrow hidden, the group shown and the nickname
        // displayed.
        if (TextUtils.isEmpty(nickName)) {
            phoneEmailGroup.setVisibility(View.GONE);
            usernameArrow.setVisibility(View.VISIBLE);
            nameRow.setEnabled(true);
            if (!TextUtils.isEmpty(userName)) {
                userNameView.setText(userName);
            }
        } else {
            phoneEmailGroup.setVisibility(View.VISIBLE);
            usernameArrow.setVisibility(View.GONE);
            nameRow.setEnabled(false);
            userNameView.setText(nickName);
        }


        // A non-empty stored user name is written after that branch, so it replaces the nickname
        // text when both are stored.
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        }

        if (!TextUtils.isEmpty(phoneNum)) {
            setMaskedPhone(phoneNum);
        }

        if (!TextUtils.isEmpty(email)) {
            emailView.setText(email);
        }
    }

    @Override
    protected void setupListeners() {
        setOnBackClickListener(new OnBackClickListener() {

            @Override
            public void onBackClick() {

                finish();
            }
        });

        nameRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is set right after show; it is read only when the user presses
                // confirm, which happens later on the main thread.
                UpdateItemInfoDialog dialog = new UpdateItemInfoDialog();
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.set_user_name));
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), "UpdateItemInfoDialog");
                dialog.setResetListener(UserInfoDialog.this);
            }
        });

        phoneEmailGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        getContentContainer().findViewById(R.id.click_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // REQUEST_PHONE and REQUEST_EMAIL let onActivityResult tell which screen answered.
                startActivityForResult(new Intent(UserInfoDialog.this, ResetPhoneDialog.class), REQUEST_PHONE);
            }
        });

        getContentContainer().findViewById(R.id.click_reset_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(UserInfoDialog.this, ResetEmailDialog.class), REQUEST_EMAIL);
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestLogout();
            }
        });
    }

    @Override
    protected void findViews() {

        usernameArrow = getContentContainer().findViewById(R.id.img_user_name_arrow);
        nameRow = getContentContainer().findViewById(R.id.click_name);
        userNameView = getContentContainer().findViewById(R.id.userName);
        phoneView = getContentContainer().findViewById(R.id.phoneNum);
        emailView = getContentContainer().findViewById(R.id.email);
        phoneEmailGroup = getContentContainer().findViewById(R.id.gone_pwd_phone_email);

        // Placeholders stay visible until setupData or onActivityResult writes real values; empty
        // stored values leave them in place.
        emailView.setText("-");
        phoneView.setText("-");
        userNameView.setText("-");

        setNextVisible(false);
        setLeftHintVisible(true);

        // Looked up on the activity rather than on the content container, unlike the other views.
        logoutButton = findViewById(R.id.btn_logout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, missing data, empty values and unknown request codes are ignored. A
        // phone result is masked the same way as at startup, and an email is shown as it is.
        if (data != null) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra(RESULT_DATA_KEY);
                if (TextUtils.isEmpty(result)) return;
                switch (requestCode) {
                    case REQUEST_EMAIL:
                        emailView.setText(result);
                        break;
                    case REQUEST_PHONE:
                        setMaskedPhone(result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Null when no rename was started, hence the check.
        if (updateNameInteractor != null) {
            updateNameInteractor.dispose();
        }
    }
}
