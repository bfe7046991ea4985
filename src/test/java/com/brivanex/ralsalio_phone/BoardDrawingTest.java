package com.brivanex.ralsalio_phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.shape.element.ElementFactory;
import com.drarerex.ralsalio.model.shape.element.TableElement;
import com.drarerex.ralsalio.view.navigation.NavigationRectView;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.HPoint;
import com.lorrito.datalayer.share.Matrix22;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import com.drarerex.ralsalio_en_phone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BoardDrawingTest extends BoardScreenBase {

    @Test
    public void b2_fingerDrawsAStrokeOnThePage() {
        swipe(60, 250, 200, 300);
        assertEquals(1, clip().getStrokes().size());
        Stroke stroke = clip().getStrokes().get(0);
        assertTrue(stroke.getPoints().size() > 2);
    }

    @Test
    public void b3_penPanelSetsColourWidthAndHighlighter() {
        click(R.id.btnDrawPen);
        View panel = activity.findViewById(R.id.penSetting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.buttonColor10);
        click(R.id.buttonPen01);
        click(R.id.btnDrawPen);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        swipe(60, 250, 200, 250);
        Stroke stroke = clip().getStrokes().get(0);
        assertEquals(Color.parseColor("#ee4772"), stroke.getColor());
        assertEquals(3f, stroke.getWidth(), 0.01f);

        click(R.id.btnDrawPen);
        click(R.id.pen_switch_view);
        click(R.id.btnDrawPen);
        swipe(60, 300, 200, 300);
        Stroke marker = clip().getStrokes().get(1);
        assertEquals(0x80, Color.alpha(marker.getColor()));
        assertEquals(12f, marker.getWidth(), 0.01f);
    }

    private View eraserPopup() {
        click(R.id.VSlideView);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    @Test
    public void b4_eraserCutsTheSweptStrokeAndClearEmptiesThePage() throws Exception {
        swipe(40, 260, 240, 260);
        eraserPopup().findViewById(R.id.ib_eraser).performClick();
        idle();
        swipe(140, 200, 140, 320);
        waitFor(() -> clip().getStrokes().size() == 2);
        assertEquals(2, clip().getStrokes().size());

        eraserPopup().findViewById(R.id.ib_clear_screen).performClick();
        idle();
        assertEquals(0, clip().getStrokes().size());
    }

    @Test
    public void b4_eraserTappedAgainAfterPickingStaysCheckedAndReopensItsPopup() {
        View first = eraserPopup();
        first.findViewById(R.id.ib_eraser).performClick();
        idle();
        ToggleButton eraser = activity.findViewById(R.id.VSlideView);
        assertTrue(eraser.isChecked());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The popup is closed and the eraser picked: a tap on the eraser brings its popup back.
        View second = eraserPopup();
        assertTrue("eraser still checked", eraser.isChecked());
        assertNotSame(first, second);
        assertTrue("eraser popup shown again", shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void b5_undoAndRedoKeepTenSteps() {
        for (int i = 0; i < 12; i++) {
            swipe(40, 200 + i * 10, 240, 200 + i * 10);
        }
        assertEquals(12, clip().getStrokes().size());
        View undo = activity.findViewById(R.id.iv_undo);
        while (undo.isEnabled()) {
            click(R.id.iv_undo);
        }
        assertEquals(2, clip().getStrokes().size());
        assertTrue(activity.findViewById(R.id.iv_redo).isEnabled());
        click(R.id.iv_redo);
        assertEquals(3, clip().getStrokes().size());
    }

    @Test
    public void b8_pinchZoomsWithinLimitsAndTheMiniMapPansAndRestores() {
        for (int i = 0; i < 10; i++) {
            twoFingers(20, 220, 320, 80, -80);
        }
        assertEquals(0.3f, clip().getScale(), 0.01f);
        for (int i = 0; i < 10; i++) {
            twoFingers(100, 140, 320, -80, 80);
        }
        assertEquals(3.0f, clip().getScale(), 0.01f);

        View map = activity.findViewById(R.id.navigation_view);
        assertEquals(View.VISIBLE, map.getVisibility());
        float offsetX = clip().getMatrix().offsetX;
        int[] at = new int[2];
        map.getLocationInWindow(at);
        touch(MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        idle();
        assertTrue(clip().getMatrix().offsetX != offsetX);

        map.findViewById(R.id.iv_restore).performClick();
        idle();
        assertEquals(1.0f, clip().getScale(), 0.001f);
    }

    @Test
    public void b8_restoringTheZoomKeepsTheSizeOfAScaledElement() {
        Element element = addRectangle(100, 200, 50, 40);
        element.scaleElement(1f);
        assertEquals(100f, element.getWidth(), 0.01f);
        twoFingers(20, 220, 320, 80, -80);
        float scale = clip().getScale();
        float width = element.getWidth();
        assertTrue(scale < 1f);
        activity.findViewById(R.id.navigation_view).findViewById(R.id.iv_restore).performClick();
        idle();
        assertEquals(width / scale, element.getWidth(), 0.5f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void b8_theMiniMapDimsAroundTheVisibleAreaAndNotInsideIt() {
        NavigationRectView rectView = new NavigationRectView(activity, null);
        rectView.setRect(new Rect(20, 20, 60, 50));
        Bitmap bitmap = Bitmap.createBitmap(80, 70, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        rectView.draw(new Canvas(bitmap));
        assertEquals(Color.WHITE, bitmap.getPixel(40, 35));
        assertTrue(bitmap.getPixel(5, 5) != Color.WHITE);
    }

    @Test
    public void b6_lassoSelectsStrokesAndMovesThem() {
        swipe(70, 250, 110, 250);
        float startX = clip().getStrokes().get(0).getPoints().get(0).getX();
        click(R.id.tib_select);
        trace(40, 220, 140, 220, 140, 280, 40, 280, 40, 222);
        swipe(90, 250, 150, 290);
        // The next touch outside the selection fixes the move.
        touch(MotionEvent.ACTION_DOWN, 250, 420);
        touch(MotionEvent.ACTION_UP, 250, 420);
        idle();
        assertEquals(1, clip().getStrokes().size());
        assertEquals(startX + 60, clip().getStrokes().get(0).getPoints().get(0).getX(), 2f);
    }

    private Element addRectangle(float x, float y, float w, float h) {
        return addElement(3, x, y, w, h, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{(byte) 0xFF, 0, 0, 0}).putDouble(2).putInt(0).array());
    }

    private Element addElement(int type, float x, float y, float w, float h, byte[] data) {
        com.lorrito.datalayer.share.Element shared = new com.lorrito.datalayer.share.Element();
        shared.id = new Guid(UUID.randomUUID().toString());
        shared.elementType = type;
        shared.matrix = new Matrix22();
        shared.matrix.m11 = 1;
        shared.matrix.m22 = 1;
        shared.location = new HPoint();
        shared.location.x = x;
        shared.location.y = y;
        shared.size = new HPoint();
        shared.size.x = w;
        shared.size.y = h;
        shared.data = data;
        Element element = ElementFactory.createFromShared(shared, new MetaData(Screen.screenWidth, Screen.screenHeight));
        clip().addElement(element);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP));
        idle();
        return element;
    }

    private void longPress(float x, float y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        Thread.sleep(1200);
        idle();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    @Test
    public void b7_tableRowsAndColumnsAndImageRotation() throws Exception {
        addElement(8, 60, 200, 120, 80, ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{(byte) 0xFF, 0, 0, 0}).putDouble(2).putInt(2).putInt(2).array());
        longPress(70, 210);
        click(R.id.tv_rows_add);
        frame();
        click(R.id.tv_cows_add);
        frame();
        click(R.id.tv_cows_add);
        TableElement table = (TableElement) clip().getElements().get(0);
        assertEquals(3, table.getTableData().getRow());
        assertEquals(4, table.getTableData().getColumn());
        click(R.id.ll_element_delete);
        assertEquals(0, clip().getElements().size());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Element image = addElement(1, 60, 200, 120, 80, ByteBuffer.allocate(4 + png.size()).order(ByteOrder.LITTLE_ENDIAN).putInt(png.size()).put(png.toByteArray()).array());
        longPress(70, 210);
        assertTrue(image.isSelected());
        click(R.id.ll_element_rotate);
        assertEquals(90f, Math.abs(image.getAngle()), 0.01f);
    }

    @Test
    public void b7_longPressSelectsAnElementToMoveCopyRotateAndDelete() throws Exception {
        Element element = addRectangle(100, 200, 100, 80);
        longPress(150, 240);
        assertTrue(element.isSelected());
        View operate = activity.findViewById(R.id.board_element_operate);
        assertEquals(View.VISIBLE, operate.getVisibility());

        // Dragged by a spot away from the buttons at its centre and from the handles.
        swipe(125, 212, 165, 242);
        assertTrue(element.getLocationX() > 120 && element.getLocationX() <= 141);
        assertTrue(element.getLocationY() > 215 && element.getLocationY() <= 231);
        frame();
        float width = element.getWidth();
        float right = element.getLocationX() + width;
        float bottom = element.getLocationY() + element.getHeight();
        swipe(right, bottom, right + 30, bottom + 30);
        assertTrue(element.getWidth() > width + 10);
        width = element.getWidth();
        twoFingers(60, 120, 160, -30, 30);
        assertTrue(element.getWidth() > width);
        frame();

        click(R.id.ll_element_copy);
        assertEquals(2, clip().getElements().size());
        click(R.id.ll_element_delete);
        assertEquals(1, clip().getElements().size());
    }

    @Test
    public void b7_topRightHandleResizesAndTheBottomLeftCornerStaysPut() throws Exception {
        Element element = addRectangle(100, 200, 100, 80);
        longPress(150, 240);
        assertTrue(element.isSelected());
        frame();

        // The top-right handle dragged 30 right and 30 up over ten moves: the top follows the
        // finger, the bottom-left corner stays where it was.
        swipe(200, 200, 230, 170);
        assertEquals(130f, element.getWidth(), 1f);
        assertEquals(110f, element.getHeight(), 1f);
        assertEquals(100f, element.getLocationX(), 1f);
        assertEquals(170f, element.getLocationY(), 1f);
        assertEquals(280f, element.getLocationY() + element.getHeight(), 1f);
    }
}
