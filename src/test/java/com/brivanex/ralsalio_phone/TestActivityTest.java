package com.brivanex.ralsalio_phone;

import android.app.Activity;

import com.drarerex.ralsalio_en_phone.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** S7: the debug volume screen opens and each button reads its stream's volume. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void everyVolumeButtonRunsAlsoWithACommaDecimalLocale() {
        Locale.setDefault(Locale.GERMANY);
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        for (int id : new int[]{R.id.btn_call, R.id.btn_ring, R.id.btn_alarm, R.id.btn_system, R.id.btn_music}) {
            activity.findViewById(id).performClick();
        }
    }
}
