package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.drarerex.ralsalio.dialog.PrivacyPolicyDialog;
import com.drarerex.ralsalio.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void showsTheVersionAndOpensDialSiteFeedbackLicenceAndPrivacy() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AboutDialog about = Robolectric.buildActivity(AboutDialog.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tv_version_name)).getText().toString().contains("1.0"));

        click(about, R.id.click_service_phone);
        Intent dial = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + ((TextView) about.findViewById(R.id.phone_num)).getText(), dial.getDataString());

        click(about, R.id.click_offitial_webset);
        Intent site = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(about.getString(R.string.offitial_webset_url), site.getDataString());

        click(about, R.id.click_online_feedback);
        assertNotNull(about.getSupportFragmentManager().findFragmentByTag("AboutVBardFeedBackWebviewDialog"));

        click(about, R.id.click_user_license_agreement);
        next(ServiceTermsDialog.class);
        click(about, R.id.click_privacy_strategy);
        next(PrivacyPolicyDialog.class);
    }
}
