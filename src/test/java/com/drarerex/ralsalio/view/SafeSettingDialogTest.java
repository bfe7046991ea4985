package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Button;
import android.widget.EditText;

import com.drarerex.ralsalio.fingerPrint.dialog.TouchIdDialog;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.meetingV2.JoiningMeetingActivityV2;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2;
import com.drarerex.stubs.keystore.AndroidKeyStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SafeSettingDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void passwordTurnsFingerprintLoginOnAndATouchLogsIn() throws Exception {
        ShadowFingerprintManager reader = fingerprintReader();
        String user = "fg" + System.nanoTime();
        addUser(user, "pass1234", null, null);
        loginByPassword(user, "pass1234");
        SafeSettingDialog safe = Robolectric.buildActivity(SafeSettingDialog.class).setup().get();
        click(safe, R.id.view_on_click);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = views(dialog.getWindow().getDecorView(), EditText.class).get(0);
        Button confirm = views(dialog.getWindow().getDecorView(), Button.class).get(1);
        password.setText("wrong999");
        confirm.performClick();
        waitForToast(safe.getString(R.string.error_uid_pwd_error) + "(1001)");
        password.setText("pass1234");
        confirm.performClick();
        CustomSwitchButton toggle = safe.findViewById(R.id.csb_open_fingerprint_login);
        waitFor(toggle::isChecked);
        assertEquals(user, pref("user_authenticate_name"));

        Robolectric.buildActivity(SettingsLoginDialogV2.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        reader.authenticationSucceeds();
        started(JoiningMeetingActivityV2.class);
        assertEquals(user, VPanelLoginSession.getUserId());
        assertEquals(VPanelLoginSession.getAccessToken(), pref("access_token"));
    }

    @Test
    public void leavingTheCodeLoginScreenAndComingBackLeavesOnePromptThatLogsIn() throws Exception {
        ShadowFingerprintManager reader = fingerprintReader();
        String user = "fr" + System.nanoTime();
        addUser(user, "pass1234", null, null);
        loginByPassword(user, "pass1234");
        SafeSettingDialog safe = Robolectric.buildActivity(SafeSettingDialog.class).setup().get();
        click(safe, R.id.view_on_click);
        Dialog dialog = ShadowDialog.getLatestDialog();
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText("pass1234");
        views(dialog.getWindow().getDecorView(), Button.class).get(1).performClick();
        waitFor(((CustomSwitchButton) safe.findViewById(R.id.csb_open_fingerprint_login))::isChecked);
        VPanelLoginSession.reset();

        ActivityController<SettingsLoginDialogV2> screen = Robolectric.buildActivity(SettingsLoginDialogV2.class).setup();
        // the user leaves the screen and comes back (Robolectric's restart() also runs onStart)
        screen.pause().stop();
        ShadowLooper.idleMainLooper();
        screen.restart().resume();
        ShadowLooper.idleMainLooper();
        long prompts = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof TouchIdDialog && d.isShowing()).count();
        assertEquals("fingerprint prompts showing", 1, prompts);
        reader.authenticationSucceeds();
        started(JoiningMeetingActivityV2.class);
        assertEquals(user, VPanelLoginSession.getUserId());
    }

    /** The device: a fingerprint reader with one enrolled finger, and its keystore. */
    private static ShadowFingerprintManager fingerprintReader() {
        AndroidKeyStoreStandIn.install();
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        return reader;
    }
}
