package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio_en_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void dotsFollowThePagesAndSkipStoresTheVersion() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        assertNull(activity.findViewById(R.id.dot_0).getBackground());
        assertNotNull(activity.findViewById(R.id.dot_4).getBackground());

        activity.findViewById(R.id.immediateExpBtn).performClick();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1.0", context.getSharedPreferences("config", 0).getString("current_version_name", null));
        assertTrue(activity.isFinishing());
    }
}
