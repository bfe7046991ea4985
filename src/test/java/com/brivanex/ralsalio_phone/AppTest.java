package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarerex.ralsalio.FragmentGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startUpSetsContextsInstallsCrashHandlerAndLifecycleCallbacks() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, FragmentGlobal.context);
        assertSame(app, FragmentGlobal.appContext);
        // Bugly wraps the default handler on its own thread, so the handler's own state shows init ran.
        Field crashContext = CrashHandler.class.getDeclaredField("context");
        crashContext.setAccessible(true);
        assertSame(app, crashContext.get(CrashHandler.getInstance()));
        assertEquals(CleanService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());

        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        boolean registered = false;
        for (Object callback : (List<?>) field.get(app)) {
            registered |= callback.getClass().getEnclosingClass() == App.class;
        }
        assertTrue(registered);
    }
}
