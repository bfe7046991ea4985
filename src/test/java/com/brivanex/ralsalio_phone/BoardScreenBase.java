package com.brivanex.ralsalio_phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opens the board screen by its action on an empty board and drives it by touch.
 */
public abstract class BoardScreenBase {
    static final String BOARD_ACTION = "ralsalio_en_phone.drarerex.com.board_activity";

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void openBoard() {
        MeetingSessionManager.getInstance().setMeetingId(null);
        Global.getActiveClipManager().clearAllClips();
        // The user has granted what the board asks for at its start, so it opens no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.SEND_SMS);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(BOARD_ACTION)).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void closeBoard() {
        controller.pause().stop().destroy();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Draws one frame of the screen, as the display would after an invalidate.
     */
    void frame() {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        idle();
    }

    Clip clip() {
        return Global.getActiveClipManager().getActiveClip();
    }

    void click(int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * One finger from (x1, y1) to (x2, y2) in ten steps.
     */
    void swipe(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /**
     * One finger along a closed path through the given points.
     */
    void trace(float... xy) {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            float px = xy[i - 2], py = xy[i - 1];
            for (int s = 1; s <= 5; s++) {
                touch(MotionEvent.ACTION_MOVE, px + (xy[i] - px) * s / 5, py + (xy[i + 1] - py) * s / 5);
            }
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
        idle();
    }

    /**
     * Two fingers starting at x1 and x2 on line y, moving by dx1 and dx2 in ten steps.
     */
    void twoFingers(float x1, float x2, float y, float dx1, float dx2) {
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int step = 0; step <= 10; step++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            coords[0] = new MotionEvent.PointerCoords();
            coords[0].x = x1 + dx1 * step / 10;
            coords[0].y = y;
            coords[1] = new MotionEvent.PointerCoords();
            coords[1].x = x2 + dx2 * step / 10;
            coords[1].y = y;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        MotionEvent.PointerCoords[] last = new MotionEvent.PointerCoords[2];
        last[0] = new MotionEvent.PointerCoords();
        last[0].x = x1 + dx1;
        last[0].y = y;
        last[1] = new MotionEvent.PointerCoords();
        last[1].x = x2 + dx2;
        last[1].y = y;
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, last, 0, 0, 1, 1, 0, 0, 0, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1 + dx1, y, 0));
        idle();
    }

    /**
     * Waits for work the board does on its own threads.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }
}
