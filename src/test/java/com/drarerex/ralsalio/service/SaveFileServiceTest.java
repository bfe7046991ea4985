package com.drarerex.ralsalio.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarerex.ralsalio.eventbus.SaveFileProgressEvent;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_en_phone.R;
import com.itextpdf.text.pdf.PdfReader;
import com.ralsalio.filebroswer.FileBrowserTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveFileServiceTest extends FileBrowserTestSupport {

    /** Types the name, picks the type and confirms; the service the toolbar asked for is started. */
    private void save(String name, int typeId) {
        ((EditText) browser.getView().findViewById(R.id.edt_file_name)).setText(name);
        browser.getView().findViewById(typeId).performClick();
        browser.getView().findViewById(R.id.tv_save_confirm).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fileSaveProgressDialog"));
        Intent intent;
        do {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        } while (intent != null && !SaveFileService.class.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        Robolectric.buildService(SaveFileService.class, intent).create().startCommand(0, 1);
    }

    private void waitForResult(int toast) throws Exception {
        waitUntil(activity.getString(toast), () -> activity.getString(toast).equals(ShadowToast.getTextOfLatestToast())
                && activity.getSupportFragmentManager().findFragmentByTag("fileSaveProgressDialog") == null);
        ShadowToast.reset();
    }

    @Test
    public void f3_theBoardSavedAsVpdImagesAndPdfLandsInTheChosenFolderAndOpensAgain() throws Exception {
        activity.findViewById(R.id.pages_new_button).performClick();
        idle();
        assertEquals(2, (int) Global.getActiveClipManager().getClipCount());
        File out = new File(documents(), "out");
        out.mkdirs();

        openBrowser(ITEM_SAVE);
        tap("out");
        save("board", R.id.radio_isd);
        waitForResult(R.string.str_save_succeed);
        row("board.vpd");
        save("pages", R.id.radio_png);
        waitForResult(R.string.str_save_succeed);
        for (String page : new String[]{"pages_1.jpg", "pages_2.jpg"}) {
            byte[] jpeg = Files.readAllBytes(new File(out, "pages/" + page).toPath());
            assertEquals(0xFF, jpeg[0] & 0xFF);
            assertEquals(0xD8, jpeg[1] & 0xFF);
        }
        save("doc", R.id.radio_pdf);
        waitForResult(R.string.str_save_succeed);
        assertEquals(2, new PdfReader(new File(out, "doc.pdf").getPath()).getNumberOfPages());
        browser.dismiss();
        idle();

        openBrowser(ITEM_OPEN);
        tap("out");
        tap("board.vpd");
        waitUntil("the saved pages opened again", () -> Global.getActiveClipManager().getClipCount() == 4);
        openBrowser(ITEM_OPEN);
        tap("out");
        tap("pages");
        tap("pages_1.jpg");
        waitUntil("a saved page image on the board", () -> clip().getElements().size() == 1);
        openBrowser(ITEM_OPEN);
        tap("out");
        tap("doc.pdf");
        waitUntil("the saved PDF converted into two more pages", () -> Global.getActiveClipManager().getClipCount() == 6
                && clip().getElements().size() == 1);
    }

    /** Holds the saving thread after its first page until the test has pressed cancel. */
    public static class Gate {
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch pressed = new CountDownLatch(1);

        @Subscribe(threadMode = ThreadMode.POSTING)
        public void onProgress(SaveFileProgressEvent event) throws InterruptedException {
            if (event.getProgress() == 1 && Looper.myLooper() != Looper.getMainLooper()) {
                reached.countDown();
                pressed.await(5, TimeUnit.SECONDS);
            }
        }
    }

    /** Adds pages, saves, presses cancel once the first page is written, and waits for the toast. */
    private void cancelAfterFirstPage(int newPages, String name, int typeId, int toast) throws Exception {
        for (int i = 0; i < newPages; i++) {
            activity.findViewById(R.id.pages_new_button).performClick();
        }
        idle();
        Gate gate = new Gate();
        EventBus.getDefault().register(gate);
        try {
            openBrowser(ITEM_SAVE);
            save(name, typeId);
            assertTrue(gate.reached.await(5, TimeUnit.SECONDS));
            activity.getSupportFragmentManager().findFragmentByTag("fileSaveProgressDialog").getView()
                    .findViewById(R.id.btn_save_file_cancel).performClick();
            gate.pressed.countDown();
            waitForResult(toast);
        } finally {
            EventBus.getDefault().unregister(gate);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fileSaveProgressDialog"));
    }

    @Test
    public void f3_aSaveCanBeCancelled() throws Exception {
        cancelAfterFirstPage(3, "long", R.id.radio_pdf, R.string.str_save_failed);
        assertEquals(1, new PdfReader(new File(documents(), "long.pdf").getPath()).getNumberOfPages());
    }

    @Test
    public void f3_imagesStoppedBeforeTheLastPageAreReportedAsStopped() throws Exception {
        cancelAfterFirstPage(1, "short", R.id.radio_png, R.string.str_save_cancelled);
        assertArrayEquals(new String[]{"short_1.jpg"}, new File(documents(), "short").list());
    }
}
