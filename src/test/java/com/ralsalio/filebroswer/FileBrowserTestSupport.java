package com.ralsalio.filebroswer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanex.ralsalio_phone.MainActivity;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_en_phone.R;
import com.ralsalio.filebroswer.utils.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the board screen by its action, then the file browser from its "more" menu, as a user
 * would, and finds and taps what the browser shows.
 */
public abstract class FileBrowserTestSupport {
    public static final int ITEM_OPEN = 103;
    public static final int ITEM_SAVE = 105;

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected FileBrowserFragment browser;

    @Before
    public void openBoard() {
        MeetingSessionManager.getInstance().setMeetingId(null);
        Global.getActiveClipManager().clearAllClips();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent("ralsalio_en_phone.drarerex.com.board_activity")).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void closeBoard() {
        controller.pause().stop().destroy();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps "more", then the item, and returns the file browser it opened. */
    protected FileBrowserFragment openBrowser(int item) {
        activity.findViewById(R.id.btnSelectFile).findViewById(R.id.check_box).performClick();
        idle();
        activity.findViewById(R.id.pop_container).findViewById(item).performClick();
        idle();
        browser = (FileBrowserFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(item == ITEM_OPEN ? "fileBrowserOpenFragment" : "fileBrowserSaveFragment");
        assertNotNull(browser);
        layout();
        return browser;
    }

    /** Lays the browser's window out so its lists build their rows. */
    protected void layout() {
        View root = browser.getDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        idle();
    }

    /** The row or navigation entry showing this text, after waiting for it to appear. */
    protected View row(final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (browser.getDialog() == null) {
                    return false;
                }
                layout();
                found[0] = find(browser.getDialog().getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        assertNotNull("row " + text, found[0]);
        return found[0];
    }

    protected boolean shows(String text) {
        layout();
        return find(browser.getDialog().getWindow().getDecorView(), text) != null;
    }

    protected void tap(String text) throws Exception {
        row(text).performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof RecyclerView ? row : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    protected static Clip clip() {
        return Global.getActiveClipManager().getActiveClip();
    }

    /** The folder the browser opens on: the app's document folder in local storage. */
    protected static File documents() {
        return new File(StorageUtil.getDocumentDir());
    }

    protected static File write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A PNG of the given size with a coloured square, written with the JDK. */
    protected static byte[] png(int width, int height) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(java.awt.Color.RED);
        g.fillRect(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Waits for work done on other threads, letting the main thread run meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        waitFor(condition);
        assertTrue(what, condition.call());
    }
}
