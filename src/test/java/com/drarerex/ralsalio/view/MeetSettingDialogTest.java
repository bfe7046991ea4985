package com.drarerex.ralsalio.view;

import static com.drarerex.ralsalio.view.AccountTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarerex.ralsalio.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetSettingDialogTest {

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    @Test
    public void cameraMirrorSwitchIsKeptForTheNextVisit() throws Exception {
        MeetSettingDialog screen = Robolectric.buildActivity(MeetSettingDialog.class).setup().get();
        assertFalse(((CustomSwitchButton) screen.findViewById(R.id.csb_change_camera_mirror)).isChecked());
        click(screen, R.id.view_on_click);
        assertTrue(((CustomSwitchButton) screen.findViewById(R.id.csb_change_camera_mirror)).isChecked());

        MeetSettingDialog again = Robolectric.buildActivity(MeetSettingDialog.class).setup().get();
        assertTrue(((CustomSwitchButton) again.findViewById(R.id.csb_change_camera_mirror)).isChecked());
    }
}
