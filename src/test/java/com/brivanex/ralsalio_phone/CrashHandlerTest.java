package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarerex.ralsalio_en_phone.R;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.lorrito.datalayer.isd.op.VpdAccessor;
import com.lorrito.datalayer.isd.op.VpdPackage;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** S5: the handler App joins at start, met by a crash on a worker thread while a page holds a stroke. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends BoardScreenBase {

    @Test
    public void uncaughtExceptionLeavesLogBackupAndToast() throws Exception {
        swipe(60, 250, 200, 300);
        Context app = RuntimeEnvironment.getApplication();
        // the system's handler it hands on to would end the process: here it only records
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Field previous = CrashHandler.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        previous.set(CrashHandler.getInstance(), (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.set(e));

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("board broke");
        });
        worker.start();
        worker.join();
        idle();

        assertEquals("board broke", handedOn.get().getMessage());
        assertEquals(app.getString(R.string.sorry_application_bug_exit), ShadowToast.getTextOfLatestToast());
        File[] logs = new File(StorageUtil.getCachePath(app), "ErrorLogDir").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("VPanel Test-"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("board broke"));
        assertTrue(CrashVpdKeeper.getInstance().hasBackup(app));
        try (RandomAccessFile file = new RandomAccessFile(new File(StorageUtil.getCachePath(app), "backup/backup.vpd"), "r")) {
            VpdPackage backup = VpdAccessor.Load(file);
            assertEquals(1, backup.getClipData().getCount());
            assertEquals(1, backup.getClipData().get(0).strokes.length);
        }
    }
}
