package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.drarerex.ralsalio_phone.utils.StorageUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** S6: the clean-up App starts removes converted files older than 7 days, folders with their contents. */
@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void startUpRemovesConvertedFilesOlderThanAWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File convertFiles = new File(StorageUtil.getConvertFilesDir(app));
        long now = System.currentTimeMillis();
        File oldFolder = new File(convertFiles, "old-document");
        assertTrue(new File(oldFolder, "page1.png").getParentFile().mkdirs());
        assertTrue(new File(oldFolder, "page1.png").createNewFile());
        oldFolder.setLastModified(now - 8 * DAY);
        File oldFile = new File(convertFiles, "old.png");
        assertTrue(oldFile.createNewFile());
        oldFile.setLastModified(now - 7 * DAY - 60_000);
        File recent = new File(convertFiles, "recent-document");
        assertTrue(recent.mkdirs());
        recent.setLastModified(now - 6 * DAY - 23 * 60 * 60 * 1000L);

        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(CleanService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(CleanService.class, started).create().get().onHandleIntent(started);

        assertFalse(oldFolder.exists());
        assertFalse(oldFile.exists());
        assertTrue(recent.exists());
    }
}
