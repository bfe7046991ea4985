package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.login_v2.SettingsLoginDialogV2ByPwd;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void rowsOpenTheirScreensAndLogoutRemovesTheToken() throws Exception {
        String user = "st" + System.nanoTime();
        addUser(user, "pass1234", null, null);
        loginByPassword(user, "pass1234");
        String token = VPanelLoginSession.getAccessToken();
        org.robolectric.android.controller.ActivityController<SettingsDialog> controller =
                Robolectric.buildActivity(SettingsDialog.class).setup();
        SettingsDialog settings = controller.get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.sci_account).getVisibility());

        click(settings, R.id.sci_account);
        started(UserInfoDialog.class);
        click(settings, R.id.sci_about);
        started(AboutDialog.class);
        click(settings, R.id.sci_clear_cache);
        started(SettingsClearCacheDialog.class);
        click(settings, R.id.sci_meeting_setting);
        started(MeetSettingDialog.class);

        click(settings, R.id.sci_login);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !VPanelLoginSession.isLoggedIn());
        assertEquals(settings.getString(R.string.logged_out), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("access_token"));
        assertTrue(get("https://api.example/vboard/security/refreshToken?accessToken=" + token).contains("\"status\":false"));
        assertEquals(View.GONE, settings.findViewById(R.id.sci_account).getVisibility());

        Thread.sleep(1000);
        click(settings, R.id.sci_login);
        started(SettingsLoginDialogV2ByPwd.class);
        assertFalse(settings.isFinishing());
        controller.destroy();
        assertFalse(SettingsDialog.isShowing);
    }

    @Test
    public void leavingTheMeetingWithTheSettingsScreenAliveKeepsTheUserLoggedIn() throws Exception {
        String user = "sm" + System.nanoTime();
        addUser(user, "pass1234", null, null);
        loginByPassword(user, "pass1234");
        String token = VPanelLoginSession.getAccessToken();
        // in a meeting, the user opens the board's settings and comes back; the screen stays alive
        MeetingSessionManager.getInstance().setMeetingId("123456");
        org.robolectric.android.controller.ActivityController<SettingsDialog> controller =
                Robolectric.buildActivity(SettingsDialog.class).setup();
        controller.pause().stop();

        // the menu's Exit leaves the meeting as MeetingMenuPresenter does
        MeetingSessionManager.getInstance().reset();
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.EXITED_MEETING));
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        assertTrue("leaving the meeting logged the user out", VPanelLoginSession.isLoggedIn());
        assertEquals(token, pref("access_token"));
        assertTrue(get("https://api.example/vboard/security/refreshToken?accessToken=" + token).contains("\"status\":true"));
        controller.destroy();
    }
}
