package com.drarerex.ralsalio.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ralsalio.filebroswer.utils.StorageUtil;
import com.drarerex.ralsalio.bean.ClearPath;
import com.drarerex.ralsalio.bean.MultiTouchInfo;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeModeUIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.Point;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.model.bean.ext.CurveUtil;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.shape.element.TableElement;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.utility.QrUtil;
import com.drarerex.ralsalio.view.SelectLoopView;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.Logger4Board;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * Handles all the user drawing on the whiteboard
 */
public class BoardView extends View {

    /**
     * These three collaborators are public and are not assigned anywhere in this class, so they
     * must be set before the view receives touch or draw calls. onDraw and the touch handlers call
     * elementOperateLayout and boardWriting without a null check; only notifyClipChanged checks
     * elementView for null.
     */
    public ElementOperateLayout elementOperateLayout;
    public BoardWriting boardWriting;
    public ElementView elementView;
    /**
     * Phase values shared by touchState and gestureState. In gestureState, PHASE_ONE marks an idle
     * or freshly lifted gesture, PHASE_TWO a multi-touch gesture, PHASE_THREE routes events to
     * handleEraserTouch, and PHASE_FOUR means the last event went down the single-touch path. In
     * touchState, PHASE_ONE lets the stroke methods record points and PHASE_TWO marks a
     * multi-touch gesture.
     */
    private static final int PHASE_ONE = 1;
    private static final int PHASE_TWO = 2;
    static final int PHASE_THREE = 3;
    private static final int PHASE_FOUR = 4;
    private SelectLoopView selectLoopView;
    /**
     * Each view decodes every eraser bitmap once. updateMultiTouchInfo chooses between the small,
     * big and hug sizes by contact size, and an eraser-mode touch down in handleTouchByMode
     * switches to the normal size.
     */
    private Bitmap eraserSmallBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.eraser_small);
    private Bitmap eraserNormalBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.eraser_normal);
    private Bitmap eraserBigBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.eraser_big);
    private Bitmap eraserHugBitmap = BitmapFactory.decodeResource(
            getResources(), R.drawable.eraser_hug);
    /**
     * Points the eraser has visited in the current gesture. A non-empty list makes onDraw redraw
     * all strokes and draw the brush bitmap, and both commitErase and a new pen stroke clear it.
     */
    private List<Point> eraserPoints = new ArrayList<>();
    /**
     * Net stroke changes of one erase gesture, filled by eraseRect and collectStrokeDiff.
     * commitErase hands both lists to the clip's undo stack and to the meeting sync, then clears
     * them for the next gesture.
     */
    private List<Stroke> undoAddedStrokes = new ArrayList<>();
    private List<Stroke> undoRemovedStrokes = new ArrayList<>();

    /**
     * Bitmap currently used as the eraser. Its width and height set the size of every eraser
     * rectangle through getBitmapRect, and onDraw draws it at eraserOffset.
     */
    private Bitmap eraserBrush = null;
    private Paint strokePaint = new Paint();
    /**
     * Pointer id of the finger that owns the current pen stroke; -1 means no finger is tracked,
     * and continueStroke then ignores move events.
     */
    private Integer activePointerId = -1;
    /**
     * ARGB pen colour for new strokes; the starting value -1 is 0xFFFFFFFF, opaque white.
     */
    private Integer penColor = -1;
    /**
     * Base pen width in view pixels; startStroke multiplies it by the clip scale, so at scale 2
     * the default 1.5 becomes a 3 wide stroke.
     */
    private Float penWidth = 1.5f;
    StrokeMode strokeMode = StrokeMode.StrokeMode_Pen;
    private OnScaleRatioChangedListener scaleRatioListener;
    /**
     * One entry per recorded touch event, each holding the pointer positions and ids of that
     * event. handleTwoTouchGesture compares the last two entries, and onTouchEvent clears the list
     * when it reaches its ACTION_UP cleanup.
     */
    private List<List<Point>> touchHistory = new ArrayList<>();
    /**
     * Set to true once the board has been panned or zoomed during the current gesture. It is
     * passed to elementView and to the clip's element transforms, and on ACTION_UP onTouchEvent
     * sends the accumulated single-touch matrix to the meeting, resets it and clears the undo
     * history.
     */
    private boolean singleTouchScaling = false;
    /**
     * True while an element is being moved or scaled by two fingers, or resized by a handle. It
     * blocks single-finger dragging in handleTouchByMode, and on lift it triggers a navigation
     * refresh and a remote transform of the element.
     */
    private boolean elementDragging = false;
    /**
     * True when a second finger arrived while singleTouchPossible was still set and the previous
     * event had taken the single-touch path. In that state handleTouchGesture sends every event to
     * handleMultiTouchEvent, and endStroke discards the points of the half-drawn stroke.
     */
    private boolean multiTouchMode = false;
    /**
     * While this is PHASE_ONE, startStroke, continueStroke and endStroke record points;
     * handleTouchGesture sets PHASE_TWO when a gesture turns into multi-touch, and each
     * single-touch lift resets it.
     */
    private int touchState = PHASE_ONE;

    /**
     * Timer that fires SwitchToMultiTouchModeTimerTask 150 ms after a single-finger down; it is
     * cancelled and replaced on every new down and cancelled when a stroke ends.
     */
    private Timer switchTimer;
    private boolean touchEnded = false;
    /**
     * Reused result object of updateMultiTouchInfo, created on first use.
     */
    private MultiTouchInfo multiTouchInfo;
    private MultiTouchInfo touchInfo;

    private Point pivotPoint;
    private Point scratchPoint;
    private float lastTouchMajor;
    /**
     * Outputs of the latest handleTwoTouchGesture pass: the largest and smallest signed finger
     * movements, and the x and y movement of the finger with the largest signed movement.
     */
    float maxPinchDistance;
    float minPinchDistance;
    float moveDx;
    float moveDy;
    /**
     * Undo lists of the most recent pen stroke. newStrokes holds the single finished stroke and
     * newStrokesUndo stays empty, because drawing removes nothing.
     */
    private List<Stroke> newStrokes;
    private List<Stroke> newStrokesUndo;
    private Clip clip;
    /**
     * Set by clearSelection when a visible selection is dropped. Together with selectTouchActive
     * it stops the pen from continuing or ending a stroke in the same touch, and the end of
     * onTouchEvent on ACTION_UP resets it.
     */
    private boolean deselectPending;
    /**
     * True when the last select touch landed on an element; finishElementSelect keeps Select mode
     * when it is true and falls back to Pen mode otherwise.
     */
    boolean elementTouched;
    /**
     * True from handleSelectDown until finishElementSelect or the ACTION_UP cleanup in
     * onTouchEvent.
     */
    boolean selectTouchActive;
    private Point resizeStartPoint;

    private Paint selectionPaint = new Paint();
    private Paint handlePaint = new Paint();
    /**
     * Handler on the main looper. A REFRESH_ELEMENT message makes the operate layout re-read the
     * selected element's position and size. This class overrides dispatchMessage rather than
     * handleMessage, so the switch sees every message delivered to this handler.
     */
    Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_ELEMENT:
                    elementOperateLayout.updateElement(selectedElement);
                    break;
               default:
                   break;
            }

        }
    };

    /**
     * Message code read by refreshHandler.
     */
    static final int REFRESH_ELEMENT = 1024;

    /**
     * Redraw handler built with the no-argument Handler constructor, so it uses the looper of the
     * thread that creates the view. Code 0 only invalidates, code 1 also pushes the clip to
     * elementView, and code 2 shows msg.obj as a short toast. postInvalidateMessage sends code 0,
     * postRedrawMessage sends code 1, and the long-press task sends an empty code 0.
     */
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // If the selected element has disappeared from the clip, the selection is
                    // cleared instead, so no frame and handles are drawn around an element that no
                    // longer exists.
                    if (strokeMode == StrokeMode.StrokeMode_Select && selectedElement != null && clip.getElement(selectedElement.getId()) == null) {
                        clearSelection();
                    } else {
                        notifyClipChanged(clip);
                        invalidate();
                    }
                    break;
                case 0:
                    invalidate();
                    break;
                case 2:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Configured in initView with the CLEAR transfer mode. Drawing an eraser path with it wipes
     * those pixels from the offscreen layer that onDraw opens while eraser rectangles exist.
     */
    Paint clearPaint = new Paint();
    /**
     * Holds the id that canvas.saveLayer returned in the latest onDraw.
     */
    int saveLayerId = 0;
    private Path scratchPath = new Path();
    private RectF scratchRect = new RectF();
    /**
     * Position of the pointer with the largest touch major, as found by updateMultiTouchInfo.
     */
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    /**
     * Contact size of a whole-hand erase. Any value above 0 makes onDraw redraw all strokes and
     * draw the brush, and makes onTouchEvent call commitErase on lift.
     */
    private float touchSize = 0.0f;
    /**
     * True for the first 150 ms after a single-finger down. Only while it is set can a second
     * finger switch the gesture into multi-touch mode.
     */
    private boolean singleTouchPossible = true;
    private boolean spareFlag = false;
    /**
     * Selects the handler onTouchEvent uses for the next event; see the phase constants above.
     * Every ACTION_UP resets it to PHASE_ONE.
     */
    int gestureState = PHASE_ONE;
    /**
     * Emptied at the start of every onTouchEvent and handed to boardWriting while multiTouchMode
     * is set.
     */
    private List<Point> multiTouchPoints = new ArrayList<>();
    private List<Float> pressureHistory = new ArrayList<>();
    /**
     * Set on the first handleEraserTouch of a gesture, so that the stroke snapshot is taken only
     * once per gesture; cleared when that gesture lifts.
     */
    private boolean multiTouchActive = false;
    private Point eraserPoint = new Point();
    /**
     * Pointers whose signed movement was largest and smallest in the latest handleTwoTouchGesture
     * pass; zooming uses them as its two anchor points.
     */
    Point maxDeltaPoint = new Point();
    Point minDeltaPoint = new Point();
    /**
     * Long-press timer of the pen. It is cancelled and replaced on each stroke start and cancelled
     * on stroke end and on any multi-touch event.
     */
    private Timer strokeTimer = new Timer();
    /**
     * Sampled finger positions. In Pen mode a point is kept only when it is more than 10 px from
     * the previous kept point; in Select mode every move is added, and dragSelectedElement moves
     * the element by the step between the last two entries.
     */
    List<Point> strokeTouchPoints = new ArrayList<>();
    /**
     * Handle being dragged, from 0 to 7 as returned by hitTestHandle, or -1 when no resize is
     * running.
     */
    private int resizeHandleIndex = -1;
    /**
     * Element size captured when the resize starts. Each move computes the new size from these
     * values plus the total finger offset from resizeStartPoint, so rounding does not add up over
     * many moves.
     */
    private float startWidth = 0.0f;
    private float startHeight = 0.0f;
    /**
     * Corners of the selected element's on-screen rect at resize start: 0 top-left, 1 top-right, 2
     * bottom-right, 3 bottom-left. rotationCenter is the centre of that rect.
     * getRotatedHandlePoint uses both to keep the opposite corner fixed.
     */
    Point[] handleCorners = new Point[4];
    Point rotationCenter = new Point();
    /**
     * Top-left position at which onDraw draws the eraser bitmap, so that the bitmap is centred on
     * the finger.
     */
    private Point eraserOffset = new Point();
    private Point eraserCenter = new Point();
    /**
     * Stroke references taken when an erase gesture starts; commitErase compares them by id with
     * the final stroke list to find what was added and removed.
     */
    private List<Stroke> eraseStartStrokes = new ArrayList<>();
    /**
     * Finished pen strokes waiting to be registered for undo; endStroke adds one and takes the
     * oldest from index 0.
     */
    private List<Stroke> completedStrokes = new ArrayList<>();
    /**
     * Hand-off from the UI side to the erase worker, bounded at 2000 polygons;
     * ArrayBlockingQueue.add throws IllegalStateException if it is full.
     */
    private ArrayBlockingQueue<Polygon> polygonQueue = new ArrayBlockingQueue<>(2000);
    /**
     * Milliseconds the worker sleeps before each take from the queue.
     */
    int eraseIntervalMillis = 30;
    /**
     * Every brush rectangle of the current erase gesture. While it is non-empty onDraw draws into
     * an offscreen layer and clears the eraser paths from it; commitErase empties it.
     */
    private CopyOnWriteArrayList<Rect> eraserRects = new CopyOnWriteArrayList<>();
    private List<List<GPoint>> pointGroups = new ArrayList<>();
    /**
     * Closed paths joining consecutive brush rectangles. onDraw clears them right away, so the
     * erased area looks gone before the worker has cut the strokes.
     */
    private List<Path> eraserPaths = new ArrayList<>();
    /**
     * Polygons of the current gesture that have already been queued; commitErase empties it.
     */
    private List<Polygon> polygonHistory = new ArrayList<>();
    /**
     * Open polygon that collects brush rectangles until canAppend refuses the next one.
     */
    private Polygon currentPolygon = new Polygon();
    /**
     * Previous brush rectangle. A fresh polygon starts with it, so neighbouring polygons overlap
     * and no gap is left between them.
     */
    private Rect lastEraserRect = new Rect();
    /**
     * Written by the worker after each polygon has been erased and polled by commitErase from
     * another thread; volatile makes that write visible to the polling thread.
     */
    private volatile Polygon lastErasedPolygon;
    private Thread eraseThread;
    private Context context;

    /**
     * @param canvasY y position in the view
     * @return y position in clip coordinates
     */
    private float mapY(float canvasY) {
        // Inverse of canvasY = clipY * m22 + offsetY. With offsetY 100 and m22 2, a canvas y of
        // 300 maps to (300 - 100) / 2 = 100.
        return (canvasY - clip.getMatrixV2().offsetY) / clip.getMatrixV2().m22;
    }

    /**
     * Get the largest TouchMajor in this touch event
     *
     * @param event Touch event
     * @return information about the object being touched
     */
    private MultiTouchInfo updateMultiTouchInfo(MotionEvent event) {
        // Finds the pointer with the largest touch major and records its position. lastTouchMajor
        // ends up holding the last pointer's value, which is not always the largest.
        touchEnded = false;
        float maxTouchMajor = 0;
        for (int index = 0; index < event.getPointerCount(); index++) {
            float currentTouchMajor = event.getTouchMajor(index);
            lastTouchMajor = currentTouchMajor;
            //Find the largest TouchMajor
            if (maxTouchMajor < currentTouchMajor) {
                touchX = event.getX(index);
                touchY = event.getY(index);
                maxTouchMajor = currentTouchMajor;
            }
        }
        if (multiTouchInfo == null) {
            multiTouchInfo = new MultiTouchInfo();
        }
        multiTouchInfo.setTouchSize(maxTouchMajor);
        // The touch counts as in the multi-touch rect when the contact is larger than 0.2, or a
        // whole-hand erase is already running.
        multiTouchInfo.setInMultiTouchRect(maxTouchMajor > 0.2f || touchSize > 0 || multiTouchActive);
        // Picks a brush by contact size: above 0.2 and below 0.35 small, from 0.35 up to 0.55 big,
        // 0.55 and above hug. A contact of 0.2 or less keeps the current brush.
        if (maxTouchMajor > 0.2f && maxTouchMajor < 0.35f) {
            eraserBrush = eraserSmallBitmap;
        } else if (maxTouchMajor >= 0.35f && maxTouchMajor < 0.55f) {
            eraserBrush = eraserBigBitmap;
        } else if (maxTouchMajor >= 0.55f) {
            eraserBrush = eraserHugBitmap;
        }
        return multiTouchInfo;
    }


    /**
     * Uses strict comparisons, so a point lying exactly on an edge is outside: with left 10 and
     * right 20, x = 10 returns false.
     */
    private boolean isPointInRect(GPoint point, Rect rect0) {
        if (point.getX() > rect0.left && point.getX() < rect0.right && point.getY() > rect0.top && point.getY() < rect0.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Same strict test against a float rectangle.
     */
    private boolean isPointInRectF(GPoint point, RectF rect0) {
        if (point.getX() > rect0.left && point.getX() < rect0.right && point.getY() > rect0.top && point.getY() < rect0.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Compares the stroke's bounding box with the bounding box of the point group; touching edges
     * count as overlap. With an empty group the box stays at min 1000000 and 100000 and max 0, so
     * strokes inside that range report no overlap.
     */
    private boolean strokeOverlapsPoints(Stroke stroke, List<GPoint> pointGroup) {
        boolean overlaps = false;

        float maxX = 0;
        float maxY = 0;
        float minX = 1000000;
        float minY = 100000;

        for (int i = 0; i < pointGroup.size(); i++) {
            if (pointGroup.get(i).getX() > maxX) {
                maxX = pointGroup.get(i).getX();
            }
            if (pointGroup.get(i).getX() < minX) {
                minX = pointGroup.get(i).getX();
            }
            if (pointGroup.get(i).getY() > maxY) {
                maxY = pointGroup.get(i).getY();
            }
            if (pointGroup.get(i).getY() < minY) {
                minY = pointGroup.get(i).getY();
            }
        }
        if (stroke.getMaxX() < minX || stroke.getMinX() > maxX || stroke.getMaxY() < minY || stroke.getMinY() > maxY) {
            return overlaps;
        }
        overlaps = true;

        return overlaps;

    }

    /**
     * Bounding-box overlap test between a stroke and a polygon; boxes that only touch still count
     * as overlapping.
     */
    private boolean strokeOverlapsPolygon(Stroke stroke, Polygon polygon) {

        return !(stroke.getMaxX() < polygon.getMinX() || stroke.getMinX() > polygon.getMaxX() || stroke.getMaxY() < polygon.getMinY() || stroke.getMinY() > polygon.getMaxY());
    }

    /**
     * Finds the difference by id with nested loops, and appends to the undo lists without clearing
     * them. For example, before {A, B} and after {B, C} add A to undoRemovedStrokes and C to
     * undoAddedStrokes; B is unchanged and skipped.
     */
    private void collectStrokeDiff(List<Stroke> preStrokes, List<Stroke> afterStrokes) {

        int i = 0;
        int j = 0;
        boolean findIt = false;
        for (i = 0; i < preStrokes.size(); i++) {
            findIt = false;
            for (j = 0; j < afterStrokes.size(); j++) {
                if (preStrokes.get(i).getId().equals(afterStrokes.get(j).getId())) {
                    findIt = true;
                    break;
                }
            }
            if (!findIt) {
                undoRemovedStrokes.add(preStrokes.get(i));
            }
        }
        for (i = 0; i < afterStrokes.size(); i++) {
            findIt = false;
            for (j = 0; j < preStrokes.size(); j++) {
                if (preStrokes.get(j).getId().equals(afterStrokes.get(i).getId())) {
                    findIt = true;
                    break;
                }
            }
            if (!findIt) {
                undoAddedStrokes.add(afterStrokes.get(i));
            }
        }

    }

    /**
     * Inclusive bounding-box test: a stroke whose box touches the rectangle's edge counts as
     * intersecting.
     */
    private boolean strokeIntersectsRect(Stroke stroke, Rect rect0) {


        return !(stroke.getMaxX() < rect0.left || stroke.getMinX() > rect0.right || stroke.getMaxY() < rect0.top || stroke.getMinY() > rect0.bottom);
    }

    /**
     * Marks and splits the strokes of the clip that are crossed by the eraser rectangle
     *
     * @param rect0 eraser span
     */
    private synchronized void eraseRect(Rect rect0) {

        // Works on the live stroke list and changes it in place: points are flagged and inserted,
        // and strokes are replaced by their pieces.
        List<Stroke> strokes = clip.getStrokes();
        // The synchronized method holds this view's lock, and this block also takes the class
        // lock, so eraseRect runs one call at a time across all BoardView instances.
        synchronized (BoardView.class) {

            int j = 0;
            int i = 0;
            boolean boolR = false;
            for (i = 0; i < strokes.size(); i++) {
                boolR = false;

                if (!strokeIntersectsRect(strokes.get(i), rect0)) {
                    continue;
                }
                boolean splitIt = false;
                // The first two points are tested as they are; from the third point on, the test
                // uses the midpoint of the segment that ends at the point. With points (0,0),
                // (10,0), (20,0) and a rectangle spanning x 12 to 18, the midpoint (15,0) lies
                // inside, so the third point is flagged.
                for (int m = 0; m < strokes.get(i).getPoints().size(); m++) {

                    splitIt = false;
                    if ((m == 0 || m == 1) && isPointInRect(strokes.get(i)
                            .getPoints().get(m), rect0)) {
                        splitIt = true;
                        boolR = true;
                    } else {
                        if (m > 1) {
                            GPoint point = new Point();

                            point.setY((strokes
                                    .get(i).getPoints().get(m - 1).getY() + strokes
                                    .get(i).getPoints().get(m).getY()) / 2.0f);
                            point.setX((strokes
                                    .get(i).getPoints().get(m - 1).getX() + strokes
                                    .get(i).getPoints().get(m).getX()) / 2.0f);


                            if (isPointInRect(point, rect0)) {
                                splitIt = true;
                                boolR = true;
                            }
                        }

                    }
                    strokes.get(i).getPoints().get(m).isDelete = splitIt;
                }

                // If no point or midpoint fell inside, each segment is checked for crossing the
                // rectangle. The first crossing with two hits inserts those two points, flagged
                // for deletion, into the stroke and stops the scan; hits closer than 10 px apart
                // stop the scan without changing the stroke.
                if (!boolR) {
                    for (int k = 0; k < strokes.get(i).getPoints()
                            .size(); k++) {
                        if (k > 0) {
                            Point[] kPoints = new Point[]{
                                    strokes.get(i).getPoints()
                                            .get(k - 1),
                                    strokes.get(i).getPoints()
                                            .get(k)};

                            List<Point> intersectsPoints = intersectSegmentWithRect(kPoints[0], kPoints[1], rect0);
                            if (intersectsPoints.size() > 1) {
                                Point pointA = intersectsPoints.get(0);
                                Point pointB = intersectsPoints.get(1);

                                if (distance(pointA, pointB) < 10) {
                                    break;
                                }
                                pointA.isDelete = true;
                                pointB.isDelete = true;

                                // The two inserted points are ordered to follow the segment's
                                // direction along x, so the stroke does not fold back on itself;
                                // when both hits share the same x, nothing is inserted.
                                if (pointA.getX() != pointB.getX()) {
                                    if (pointA.getX() > pointB.getX()
                                            && strokes
                                            .get(i)
                                            .getPoints()
                                            .get(k - 1)
                                            .getX() > strokes
                                            .get(i)
                                            .getPoints().get(k)
                                            .getX()) {
                                        strokes.get(i).getPoints()
                                                .add(k, pointA);
                                        strokes.get(i).getPoints()
                                                .add(k + 1, pointB);
                                    } else if (pointA.getX() < pointB
                                            .getX()
                                            && strokes
                                            .get(i)
                                            .getPoints()
                                            .get(k - 1)
                                            .getX() < strokes
                                            .get(i)
                                            .getPoints().get(k)
                                            .getX()) {
                                        strokes.get(i).getPoints()
                                                .add(k, pointA);
                                        strokes.get(i).getPoints()
                                                .add(k + 1, pointB);

                                    } else {
                                        strokes.get(i).getPoints()
                                                .add(k, pointB);
                                        strokes.get(i).getPoints()
                                                .add(k + 1, pointA);

                                    }

                                }
                                boolR = true;
                                break;
                            }
                        }
                    }
                }
                // If this stroke was itself created earlier in the same gesture, it is taken off
                // undoAddedStrokes instead of being recorded as removed, so undo only sees the net
                // change. Otherwise a clone of the stroke before splitting is kept as removed.
                if (boolR) {
                    boolean findIt = false;
                    for (j = 0; j < undoAddedStrokes.size(); j++) {
                        if (undoAddedStrokes.get(j).getId().equals(strokes.get(i).getId())) {
                            findIt = true;
                            undoAddedStrokes.remove(j);
                            break;
                        }
                    }
                    if (!findIt) {
                        undoRemovedStrokes.add(strokes.get(i).clone());
                    }


                    // A piece that still carries the original id gets a fresh UUID, so undo and
                    // the meeting sync treat it as a new stroke; setPath rebuilds each piece's
                    // drawing path.
                    List<Stroke> result = splitStrokeByRect(strokes.get(i), rect0);
                    for (j = 0; j < result.size(); j++) {
                        if (result.get(j).getId().equals(strokes.get(i).getId())) {
                            result.get(j).setId(UUID.randomUUID().toString());
                        }
                        result.get(j).setPath();
                        undoAddedStrokes.add(result.get(j));
                    }

                    // With no pieces left, the stroke is flagged and removed after the loop.
                    // Otherwise the pieces take its place and i skips past them: at i = 3 with two
                    // pieces, they sit at 3 and 4, i becomes 3 - 1 + 2 = 4, and the loop continues
                    // at 5.
                    if (result.size() == 0) {
                        strokes.get(i).isDelete = true;
                    } else {
                        if (strokes.size() > 0) {
                            strokes.remove(i);
                            for (int k = 0; k < result.size(); k++) {
                                strokes.add(i + k, result.get(k));
                            }
                            i--;
                            i += result.size();
                        }

                    }
                }
            }

            // Removes flagged strokes from the back, so the indices still to be visited do not
            // shift.
            for (i = strokes.size() - 1; i >= 0; i--) {
                if (strokes.get(i).isDelete) {
                    strokes.remove(i);
                }
            }
        }
    }

    /**
     * Does nothing for an identity matrix. Otherwise it scales every stroke width by m11, moves
     * each stroke path by the matrix, and moves the clip's record and navigation points. It works
     * on the active clip from the clip manager, not on this.clip.
     */
    private void applyMatrixToClip(Matrix matrix) {
        if (matrix.m11 != 1.0f || matrix.m22 != 1.0f || matrix.offsetX != 0 || matrix.offsetY != 0) {
            Clip clip = Global.getActiveClipManager().getActiveClip();
            if (clip != null) {
                for (Stroke s : clip.getStrokes()) {
                    s.setWidth(s.getWidth() * matrix.m11);
                    s.setPath(matrix);
                }
                clip.transformRecordPoint(matrix);
                clip.transformNavigationPoint(matrix);
            }
        }

    }

    /**
     * The long-press timer is cancelled first, because a second finger ends any chance of a long
     * press, and eraser mode ignores multi-touch. getAction is compared without masking, so
     * pointer-down and pointer-up events, which carry a pointer index in their action value, match
     * none of these cases.
     */
    private void handleMultiTouchEvent(MotionEvent event) {
        strokeTimer.cancel();
        if (StrokeMode.StrokeMode_Eraser == strokeMode) {
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recordTouchPoints(event);
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    // Each move first stores the pointer positions, so handleTwoTouchGesture can
                    // compare them with the previous event. Errors are only logged, so a bad frame
                    // does not end the gesture.
                    recordTouchPoints(event);
                    handleTwoTouchGesture(touchHistory);
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.REFRESH_NAVIGATION));
                } catch (Exception e) {
                    Logger4Board.getInstance().writeDebugLog(e.toString());
                }
                break;
            case MotionEvent.ACTION_UP:
                // On lift, element bitmaps are cached again and elementView redraws the clip with
                // the final transform.
                multiTouchMode = false;
                elementView.useBitmapCaches = true;
                elementView.setClip(clip, false);
                break;
        }

    }

    private void handleTouchByMode(MotionEvent event) {
        // Single-touch dispatcher: every touch down first hides pop-up menus, then the action runs
        // for the current mode. Eraser mode takes a stroke snapshot on down, so commitErase can
        // later compare the stroke list against it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                switch (strokeMode) {
                    case StrokeMode_Pen:
                        startStroke(event);
                        break;
                    case StrokeMode_Eraser:
                        eraserBrush = eraserNormalBitmap;
                        snapshotStrokes();
                        eraserPoints.clear();
                        eraserMove(event);
                        recordTouchPoints(event);
                        break;
                    case StrokeMode_Select:
                        deselectPending = false;
                        handleSelectDown(event);
                        break;
                    default:
                        break;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                switch (strokeMode) {
                    case StrokeMode_Pen:
                        // The pen is skipped only when this same touch has just dropped a
                        // selection while a select touch is still active; this keeps the
                        // deselecting tap from drawing a stroke.
                        if (!deselectPending || !selectTouchActive) {
                            continueStroke(event);
                        }
                        break;
                    case StrokeMode_Eraser:
                        eraserMove(event);
                        break;
                    case StrokeMode_Select:
                        // A running resize takes priority over a drag; a drag is also skipped
                        // while a two-finger gesture or a resize is moving the element.
                        if (resizeHandleIndex != -1) {
                            dragResizeHandle(event);
                        } else {
                            if (!elementDragging)
                                dragSelectedElement(event);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                touchEnded = true;

                switch (strokeMode) {
                    case StrokeMode_Pen:
                        if (!deselectPending || !selectTouchActive) {
                            endStroke(event);
                        }
                        break;
                    case StrokeMode_Eraser:
                        eraserMove(event);
                        commitErase();
                        break;
                    case StrokeMode_Select:
                        resetResizeState();
                        finishElementSelect();
                        break;
                    default:
                        break;
                }
                // Every single-touch lift returns touchState to PHASE_ONE, so the next down can
                // record stroke points again.
                touchState = PHASE_ONE;
                break;
        }

    }

    /**
     * Handles two finger swipe and pinch-in-out
     *
     * @param touchHistory list of{point1, point2,...}
     *                     Each group of touches contains some points
     */
    private void handleTwoTouchGesture(List<List<Point>> touchHistory) {
        // Needs at least two recorded events, each with two or more pointers. Bitmap caching is
        // turned off while the view moves, and eraser points are cleared so onDraw does not fall
        // back to its eraser drawing path.
        if (touchHistory.size() < 2) {
            return;
        }
        elementView.useBitmapCaches = false;
        eraserPoints.clear();
        List<Point> moveLastPoints = touchHistory
                .get(touchHistory.size() - 1);
        List<Point> moveSecondToLastPoints = touchHistory
                .get(touchHistory.size() - 2);

        if (moveLastPoints.size() < 2 || moveSecondToLastPoints.size() < 2) {

            return;
        }

        maxPinchDistance = -1000000;
        minPinchDistance = 1000000;
        moveDx = 0;
        moveDy = 0;
        maxDeltaPoint = new Point();
        minDeltaPoint = new Point();
        int i = 0;
        // For each pointer in the newest event, the pointer with the same id is looked up in the
        // previous event. signedDistance gives its movement length, signed by its x direction, and
        // the largest and smallest values are kept along with their pointers.
        for (i = 0; i < moveLastPoints.size(); i++) {
            Point pointA = moveLastPoints.get(i);

            Point pointB = findPointById(moveSecondToLastPoints, pointA.pointId);
            if (pointB == null) {
                continue;
            }
            float pinchDistance = signedDistance(pointA, pointB);

            if (maxPinchDistance < pinchDistance) {
                maxPinchDistance = pinchDistance;
                maxDeltaPoint = pointA;
                moveDx = pointA.getX() - pointB.getX();
                moveDy = pointA.getY() - pointB.getY();
            }
            if (minPinchDistance > pinchDistance) {
                minPinchDistance = pinchDistance;
                minDeltaPoint = pointA;
            }


        }

        // If the largest or smallest movement is exactly 0, no gesture is applied for this event.
        if (maxPinchDistance == 0 || minPinchDistance == 0) {
            return;
        }

        //Pinch scaling
        if (maxPinchDistance > 0 && minPinchDistance < 0) {
            float dz = (maxPinchDistance - minPinchDistance) / 500f;
            float z = dz;
            if (minDeltaPoint.getX() - maxDeltaPoint.getX() > 0) {
                z = -z;
            }
            float range = 4f;

            if (strokeMode == StrokeMode.StrokeMode_Select) {
                if (selectedElement != null) {
                    elementDragging = true;
                    // In Select mode the pinch scales the selected element instead of the board,
                    // damped by range + 0.5 = 4.5, so dz 0.1 scales it by about 0.022.
                    clip.scaleElement(selectedElement, (float) (z / (range + 0.5)));
                    elementOperateLayout.updateElement(selectedElement);

                    notifyClipChanged(clip);
                }
            } else {
                clip.getScale();

                // Both anchor fingers are converted from view to clip coordinates with mapX and
                // mapY before scaleV2. The returned matrix is then applied to the elements, and
                // through applyMatrixToClip to the strokes.
                Point p1 = maxDeltaPoint.clonePoint();
                Point p2 = minDeltaPoint.clonePoint();
                p1.setX(mapX(p1.getX()));
                p2.setX(mapX(p2.getX()));
                p1.setY(mapY(p1.getY()));
                p2.setY(mapY(p2.getY()));
                Clip l = Global.getActiveClipManager().getActiveClip();
                if (l != null) {
                    singleTouchScaling = true;
                    float zoomFactor = z;
                    Matrix a = l.scaleV2(zoomFactor, zoomFactor, p1,
                            p2);
                    l.scaleElement(a, singleTouchScaling);
                    applyMatrixToClip(a);

                    notifyClipChanged(clip);
                }
            }

            //Scroll
        } else if (maxPinchDistance * minPinchDistance > 0) {

            if (strokeMode == StrokeMode.StrokeMode_Select) {
                if (selectedElement != null) {
                    elementDragging = true;
                    clip.moveElement(selectedElement, moveDx
                            / clip.getMatrixV2().m11, moveDy
                            / clip.getMatrixV2().m11);
                    elementOperateLayout.updateElement(selectedElement);
                    notifyClipChanged(clip);
                }
            } else {
                Clip l = Global.getActiveClipManager().getActiveClip();
                if (l != null) {
                    Matrix a = l.moveV2(moveDx, moveDy);
                    l.moveElement(a, singleTouchScaling);
                    applyMatrixToClip(a);

                    singleTouchScaling = true;
                    notifyClipChanged(clip);
                }
            }

        }

        // The redraw is queued on redrawHandler, so the view is invalidated from that handler's
        // thread.
        postInvalidateMessage();
    }

    private void clearSelection() {

        // A visible selection is dropped and the board returns to Pen mode, and deselectPending
        // stops the same touch from drawing. The loop below then unselects every element, whether
        // or not a selection was visible.
        if ((strokeMode == StrokeMode.StrokeMode_Select && selectedElement != null) || (strokeMode != StrokeMode.StrokeMode_Select && selectedElement != null && selectedElement.isSelected())) {
            deselectPending = true;
            selectedElement.setSelected(false);
            strokeMode = StrokeMode.StrokeMode_Pen;
            notifyClipChanged(clip);
            elementOperateLayout.hideAll();
            invalidate();
        }
        List<Element> list = clip.getElements();
        for (int i = list.size() - 1; i >= 0; i--) {
            Element element0 = list.get(i);
            element0.setSelected(false);
        }
    }

    /**
     * Starts a stroke on the event that the finger touches the whiteboard
     * @param event
     */
    private void startStroke(MotionEvent event) {

        // Element bitmap caching is turned off and elementView is disabled while the pen draws.
        // Leftover eraser state is cleared, and the new Stroke is shared with boardWriting, which
        // draws it live.
        elementView.useBitmapCaches = false;
        elementView.setEnabled(false);

        pointGroups.clear();
        eraserPaths.clear();
        eraserPoints.clear();
        notifyClipChanged(clip);
        strokeTouchPoints.clear();
        currentStroke = new Stroke();
        boardWriting.strokePaint = strokePaint;
        boardWriting.currentStroke = currentStroke;
        boardWriting.clip = clip;
        Point point = new Point();
        point.setY(event.getY());
        point.setX(event.getX());
        point.pointId = event.getPointerId(0);
        strokeTouchPoints.add(point);
        // Only in PHASE_ONE does the stroke take the first point and its style; the width is
        // scaled by the clip scale, so a pen width of 1.5 at scale 2 draws 3 px wide.
        if (touchState == PHASE_ONE) {
            activePointerId = event.getPointerId(0);

            currentStroke.setWidth(penWidth * clip.getScale());
            currentStroke.setColor(penColor);
            currentStroke.addPoint(point, false);
        }

        // Long press on an element: if the finger went down on one, a task runs after 1000 ms on
        // the Timer's own thread. It switches to Select mode and selects the element, posts the QR
        // check to the UI thread, and empties the half-drawn stroke through redrawHandler. Lifting
        // the finger sooner cancels the task in onTouchEvent or endStroke.
        if (this.strokeMode == StrokeMode.StrokeMode_Pen) {

            Element currentElement = findElementAt(point);
            if (strokeTimer != null) {
                strokeTimer.cancel();
            }
            strokeTimer = new Timer();

            longPressTask = new TimerTask() {

                @Override
                public void run() {

                    strokeMode = StrokeMode.StrokeMode_Select;
                    if (currentElement != null) {
                        currentElement.setSelected(true);
                        selectedElement = currentElement;
                        // The finger is on the element, so select mode survives the lift.
                        elementTouched = true;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                showScanQrFor(currentElement);
                            }
                        });
                    }
                    touchState = PHASE_ONE;
                    final Stroke pressedStroke = currentStroke;
                    redrawHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pressedStroke.getPoints().clear();
                        }
                    });
                    redrawHandler.sendEmptyMessage(0);
                }

            };
            if (currentElement != null) {
                strokeTimer.schedule(longPressTask, 1000);
            }

        }
        boardWriting.invalidate();
    }

    /**
     * Passes singleTouchScaling along, so elementView knows whether it is drawing during a pan or
     * zoom.
     */
    private void notifyClipChanged(Clip clip) {
        if (elementView != null)
            elementView.setClip(clip, singleTouchScaling);
    }

    private Point rotatePoint(Point point, Point center, double angle) {

        // Rotates the point about center by angle degrees with the usual 2D rotation. Point (1,0)
        // about (0,0) by 90 gives (0,1), up to float rounding; since screen y points down, a
        // positive angle turns clockwise on screen.
        double rotateAngle = (Math.PI / 180) * angle;
        double cosA = Math.cos(rotateAngle);
        double sinA = Math.sin(rotateAngle);
        float newX = (float) ((point.getX() - center.getX()) * cosA
                - (point.getY() - center.getY()) * sinA + center.getX());
        float newY = (float) ((point.getX() - center.getX()) * sinA
                + (point.getY() - center.getY()) * cosA + center.getY());
        Point ePoint = new Point();
        ePoint.setX(newX);
        ePoint.setY(newY);
        return ePoint;
    }

    private void continueStroke(MotionEvent event) {

        // Points are added only in PHASE_ONE, and only while the tracked pointer is still in the
        // event; the check against the first point's pointerId stops a different finger from
        // extending the stroke.
        if (touchState == PHASE_ONE) {
            if (activePointerId == -1) {
                return;
            }
            if (event.findPointerIndex(activePointerId) == -1) {

                return;
            }
            if (currentStroke.getPoints().size() > 0
                    && currentStroke.getPoints().get(0).pointId != event
                    .getPointerId(activePointerId)) {

                return;
            }
            Point point = new Point();
            point.setY(event.getY(event.findPointerIndex(activePointerId)));
            point.setX(event.getX(event.findPointerIndex(activePointerId)));
            currentStroke.addPoint(point, false);

            // A sampled copy keeps only points more than 10 px from the last kept point: after
            // (0,0), a move to (6,8), which is exactly 10 px away, is not kept, while (9,8) is.
            if (strokeTouchPoints.size() > 0) {
                float dist = distance(
                        (strokeTouchPoints.get(strokeTouchPoints.size() - 1)),
                        point);
                if (dist > 10) {
                    strokeTouchPoints.add(point);
                }
            }
        }

        // boardWriting draws the live stroke, and this view is invalidated as well, so its own
        // layers stay in step.
        boardWriting.invalidate(0, 0, 10, 10);
        invalidate();
    }

    private void recordTouchPoints(MotionEvent event) {
        // Copies every pointer's position and id into one group, which is appended to
        // touchHistory.
        List<Point> pointGroup = new ArrayList<Point>();
        for (int i = 0; i < event.getPointerCount(); i++) {
            Point point0 = new Point();
            point0.setX(event.getX(i));
            point0.setY(event.getY(i));
            point0.pointId = event.getPointerId(i);
            pointGroup.add(point0);
        }

        touchHistory.add(pointGroup);
    }

    private void endStroke(MotionEvent event) {

        // Re-enables the element layer and cancels the long-press timer, because the finger is up.
        elementView.useBitmapCaches = true;

        elementView.setEnabled(true);
        strokeTimer.cancel();
        strokeTouchPoints.clear();

        Point point = new Point();
        // The lift point is added with the stroke's final flag only when the tracked pointer is
        // still present and the gesture is not multi-touch.
        if (event.findPointerIndex(activePointerId) != -1 && !multiTouchMode) {
            point.setY(event.getY(event.findPointerIndex(activePointerId)));
            point.setX(event.getX(event.findPointerIndex(activePointerId)));
            currentStroke.addPoint(point, true);

        }

        // When the gesture had turned into multi-touch, the stroke's points are thrown away so the
        // fingers of the gesture leave no line.
        if (!multiTouchMode) {
            if (switchTimer != null) {
                switchTimer.cancel();
            }
        } else {
            currentStroke.getPoints().clear();
        }
        if (touchState == PHASE_ONE) {
            if (!multiTouchMode) {
                // Only a stroke with points and a width is appended to the clip; a new empty
                // Stroke replaces it in any case, so the next down starts clean.
                if (currentStroke.getPoints().size() > 0 && currentStroke.getWidth() != null) {

                    completedStrokes.add(currentStroke);
                    clip.getStrokes().add(currentStroke);
                }
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_STROKE));
                currentStroke = new Stroke();

                // Registers the oldest waiting stroke as an undo operation with an empty removal
                // list. If that stroke has no points the method returns early, leaving it queued
                // and skipping the boardWriting reset at the end.
                if (completedStrokes.size() > 0 && completedStrokes.size() > 0) {

                    Stroke currentStroke = completedStrokes.get(0);
                    if (currentStroke.getPoints().size() < 1) {
                        return;
                    }
                    this.newStrokes = new ArrayList<>();
                    newStrokes.add(currentStroke);
                    this.newStrokesUndo = new ArrayList<>();
                    clip.addUndoOperation(newStrokes, newStrokesUndo);
                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        // The job sends the lists held by the newStrokes and newStrokesUndo
                        // fields when it is queued. If the clip is not in the
                        // clip list yet, it is registered and made active first.
                        final List<Stroke> addedStrokes = newStrokes;
                        final List<Stroke> removedStrokes = newStrokesUndo;
                        JobExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (Global.getActiveClipManager().getClipGroup().getClipById(clip.getId()) == null) {
                                    Global.getActiveClipManager().getClipGroup().addClip(clip);
                                    Global.getActiveClipManager().setActiveClipId(clip.getId());
                                    EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
                                    EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
                                    ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                                    ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
                                }
                                ((RemoteClipManager) Global.getActiveClipManager()).addRemoveStrokes(clip, addedStrokes, removedStrokes);
                            }
                        });
                    }


                    // The registered stroke leaves the queue only after its undo entry and meeting
                    // job exist.
                    if (completedStrokes.size() > 0) {
                        completedStrokes.remove(0);
                    }
                }
            }

        }

        // boardWriting stops drawing the live stroke, since the finished stroke is now part of the
        // clip.
        boardWriting.currentStroke = null;
        boardWriting.invalidate(0, 0, 10, 10);
    }

    /**
     * Linear search by pointer id; returns null when the pointer was not present in that event,
     * such as a finger that had just been added or lifted.
     */
    private Point findPointById(List<Point> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).pointId == id) {
                return list.get(i);
            }
        }
        return null;
    }

    private List<Stroke> trimStroke(Stroke stroke, Rect rect) {

        List<Stroke> result = new ArrayList<>();
        // Removes trailing points while both the last and second-to-last are flagged, so at most
        // one flagged point remains at the end for trimDeletedEnd to pull back to the rectangle's
        // edge.
        while (stroke.getPoints().size() > 1
                && stroke.getPoints()
                .get(stroke.getPoints().size() - 1).isDelete
                && stroke.getPoints()
                .get(stroke.getPoints().size() - 2).isDelete) {
            stroke.getPoints().remove(stroke.getPoints().size() - 1);
        }
        GPoint centerPoint = new Point();
        centerPoint.setX((stroke.getPoints().get(stroke.getPoints().size() - 1).getX() + stroke.getPoints().get(stroke.getPoints().size() - 2).getX()) / 2);
        centerPoint.setY((stroke.getPoints().get(stroke.getPoints().size() - 1).getY() + stroke.getPoints().get(stroke.getPoints().size() - 2).getY()) / 2);
        trimDeletedEnd(stroke, rect);

        // A piece is kept when it has more than two points, or exactly two that are more than 1 px
        // apart; otherwise the list comes back empty and the piece is dropped.
        if (stroke.getPoints().size() > 2) {
            result.add(stroke);
        } else {

            if (stroke.getPoints().size() == 2
                    && distance(stroke.getPoints()
                    .get(0), stroke.getPoints()
                    .get(1)) > 1) {

                result.add(stroke);
            }
        }
        return result;
    }


    private void handleSelectDown(MotionEvent event) {
        // Handles are tested before elements, so a touch on a handle of the selected element
        // starts a resize even where another element lies underneath.
        selectTouchActive = true;
        if (tryStartResize(event)) {
            return;
        }
        strokeTouchPoints.clear();
        Point point1 = new Point();
        point1.setY(event.getY());
        point1.setX(event.getX());
        if (strokeMode == StrokeMode.StrokeMode_Select) {


            Element element0 = findElementAt(point1);
            // A touch on empty board drops the selection. A touch on the element that is already
            // selected stores an anchor point for dragging, and a touch on a different element
            // selects it after the QR check.
            if (element0 == null) {
                elementTouched = false;

                clearSelection();

            } else {

                if (element0 == selectedElement) {

                    elementTouched = true;
                    Point point2 = new Point();
                    point2.setY(event.getY());
                    point2.setX(event.getX());
                    strokeTouchPoints.add(point2);
                } else {

                    showScanQrFor(element0);
                    elementTouched = true;

                    selectElement(element0);
                }
            }
        }
    }

    /**
     * Shows the scan action when the picture holds a QR code.
     */
    private void showScanQrFor(Element element0) {
        // Elements with a type above 2 never show the scan action. For the others the QR text is
        // decoded once and cached on the element; a decode that gives an empty result is not
        // cached, so the next selection tries again.
        if (element0.getElementType() > 2) {
            elementOperateLayout.setScanQrVisible(false);
        } else {
            if (element0.getQrResult() == null) {
                if (element0.getElementData() != null) {
                    String result = QrUtil.decodeQrText(element0
                            .getElementData());
                    if (!TextUtils.isEmpty(result)) {
                        elementOperateLayout.setScanQrVisible(true);
                        element0.setQrResult(result);

                    } else {
                        elementOperateLayout.setScanQrVisible(false);
                    }

                }
            } else {
                // A cached empty result hides the action, and any other cached text shows it.
                if (element0.getQrResult().equals("")) {
                    elementOperateLayout.setScanQrVisible(false);
                } else {
                    elementOperateLayout.setScanQrVisible(true);
                }
            }

        }
    }

    private void erasePolygon(Polygon polygon) {

        // Worker-thread side of erasing. The method works on a copy of the stroke list, appends
        // new pieces to the clip and removes deleted strokes by id. Exceptions are printed and
        // dropped.
        List<Stroke> newStrokes = new ArrayList<>();
        List<Stroke> extraStrokes = new ArrayList<>();
        List<Stroke> deleteStrokes = new ArrayList<>();
        List<Stroke> vectorStrokes = new ArrayList<>();

        try {

            int i = 0;
            for (i = 0; i < clip.getStrokes().size(); i++) {
                vectorStrokes.add(clip.getStrokes().get(i));
            }
            // An empty board returns here.
            if (vectorStrokes.size() == 0) {
                return;
            }
            // The polygon's simplified outline is handed with the stroke copy to
            // cutStrokesAndCollect, which fills deleteStrokes with cut strokes and newStrokes with
            // the pieces that remain.
            List<GPoint> eraserPoints = polygon.getSimplifiedPoints();
            CurveUtil.getExQbCalculator().cutStrokesAndCollect(eraserPoints, vectorStrokes, deleteStrokes, newStrokes, extraStrokes);
            // Changes to the live list happen under its own lock, the same monitor onDraw and
            // snapshotStrokes take, so drawing never walks the list in the middle of a change.
            // Deleted strokes are matched by id from the back, so removals do not shift the
            // indices still to be visited.
            synchronized (clip.getStrokes()) {
            for (i = 0; i < newStrokes.size(); i++) {
                Stroke stroke = newStrokes.get(i);

                stroke.setPath();
                clip.getStrokes().add(stroke);

            }

            for (i = clip.getStrokes().size() - 1; i >= 0; i--) {
                for (int j = 0; j < deleteStrokes.size(); j++) {
                    if (clip.getStrokes().get(i).getId().equals(deleteStrokes.get(j).getId())) {
                        clip.getStrokes().remove(i);
                        break;
                    }
                }
            }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            newStrokes.clear();
            deleteStrokes.clear();
            vectorStrokes.clear();

        }


    }

    private void dragSelectedElement(MotionEvent event) {
        // Without an element under the finger, the operate layout is hidden and nothing moves.
        if (!this.elementTouched) {
            elementOperateLayout.setVisibility(INVISIBLE);
            return;
        }
        if (strokeMode == StrokeMode.StrokeMode_Select) {


            Point point1 = new Point();
            point1.setY(event.getY());
            point1.setX(event.getX());
            strokeTouchPoints.add(point1);

            // Moving starts with the third sampled point, the anchor from touch down plus two
            // moves. The element then moves by the last step divided by the view scale: a 20 px
            // step at m11 = 2 moves it 10 clip units.
            if (strokeTouchPoints.size() <= 2) {
                return;
            }
            float dx = strokeTouchPoints.get(strokeTouchPoints
                    .size() - 1).getX()
                    - strokeTouchPoints.get(strokeTouchPoints.size() - 2).getX();
            float dy = strokeTouchPoints.get(strokeTouchPoints
                    .size() - 1).getY()
                    - strokeTouchPoints.get(strokeTouchPoints.size() - 2).getY();

            clip.moveElement(selectedElement, dx / clip.getMatrixV2().m11,
                    dy / clip.getMatrixV2().m22);

            postRedrawMessage();
        }
    }

    private boolean handleEraserTouch(MotionEvent event, MultiTouchInfo mtI) {
        // The first call of a whole-hand erase takes the stroke snapshot that commitErase later
        // compares against.
        if (!multiTouchActive) {
            snapshotStrokes();
            multiTouchActive = true;
        }
        // Asks boardWriting to clear its live stroke, so no pen line stays under the erasing hand.
        boardWriting.requestClear();
        this.touchSize = mtI.getTouchSize();
        eraserOffset.setX(event.getX()
                - eraserBrush.getWidth() / 2);
        eraserOffset.setY(event.getY()
                - eraserBrush.getHeight() / 2);
        eraserCenter.setX(event.getX());
        eraserCenter.setY(event.getY());
        eraserPoint.setX(event.getX());
        eraserPoint.setY(event.getY());
        // As in eraserMove, the brush rectangle at the finger feeds both the instant clearing path
        // and the worker's polygon; copyRect makes sure the two never share one Rect.
        addEraserPath(getBitmapRect(eraserBrush, eraserPoint.getX(), eraserPoint.getY()));
        addEraserRect(copyRect(getBitmapRect(eraserBrush, eraserPoint.getX(), eraserPoint.getY())));
        eraserPoints.add(eraserPoint);
        recordTouchPoints(event);

        invalidate();
        // On lift the gesture state is reset and the erase is committed; the method returns true
        // on every path.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            multiTouchActive = false;
            this.touchSize = 0;
            gestureState = PHASE_ONE;
            commitErase();

        }
        return true;
    }


    private void finishElementSelect() {
        // Mode after the lift depends on elementTouched: Select mode when the touch was on an
        // element, otherwise Pen mode.
        selectTouchActive = false;

        if (this.elementTouched) {
            strokeMode = StrokeMode.StrokeMode_Select;
        } else {
            strokeMode = StrokeMode.StrokeMode_Pen;
        }
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_ELEMENT));
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).transformElement(clip, selectedElement);
        }
    }

    private void snapshotStrokes() {
        // A shallow copy of the stroke references, taken under the list lock. collectStrokeDiff
        // compares only ids, so later changes to the stroke objects do not affect the diff.
        eraseStartStrokes.clear();
        synchronized (clip.getStrokes()) {
            for (int i = 0; i < clip.getStrokes().size(); i++) {
                eraseStartStrokes.add(clip.getStrokes().get(i));
            }
        }
    }

    private void beginResize(Point _resizeStartPoint, int handleIndex) {

        // Marks the element as being dragged and records its size, the touch point and the handle.
        // The corners come from elementView's on-screen rect, and an empty rect is used when
        // elementView has none for this id.
        this.elementDragging = true;
        this.startWidth = selectedElement.getWidth();
        this.startHeight = selectedElement.getHeight();
        this.resizeStartPoint = _resizeStartPoint;
        this.resizeHandleIndex = handleIndex;
        RectF rect0 = elementView.getRect(selectedElement.getId());
        if (rect0 == null) {
            rect0 = new RectF();
        }
        handleCorners[0] = new Point(rect0.left, rect0.top);
        handleCorners[1] = new Point(rect0.right, rect0.top);
        handleCorners[2] = new Point(rect0.right, rect0.bottom);
        handleCorners[3] = new Point(rect0.left, rect0.bottom);
        rotationCenter.setX(rect0.centerX());
        rotationCenter.setY(rect0.centerY());
    }

    /**
     * Stroke being drawn right now; boardWriting gets the same object to draw it live.
     */
    private Stroke currentStroke;


    private List<Stroke> trimStrokeStart(Stroke stroke, Rect rect) {
        List<Stroke> result = new ArrayList<>();
        // Mirror of trimStroke for the start: leading points are removed while the first two are
        // both flagged, then trimDeletedStart pulls a single flagged first point to the
        // rectangle's edge. The same keep rule applies, and a stroke left with one point or none
        // gives an empty list.
        while (stroke.getPoints().size() > 1
                && stroke.getPoints().get(0).isDelete
                && stroke.getPoints().get(1).isDelete) {
            stroke.getPoints().remove(0);
        }
        if (stroke.getPoints().size() > 1) {

            trimDeletedStart(stroke, rect);
            if (stroke.getPoints().size() > 2) {
                result.add(stroke);
            } else {
                if (stroke.getPoints().size() == 2
                        && distance(stroke.getPoints().get(0),
                        stroke.getPoints().get(1)) > 1) {

                    result.add(stroke);
                }
            }
        }
        return result;
    }

    private void eraserMove(MotionEvent event) {
        // The brush rectangle is centred on the finger and goes to two places: the clearing path
        // drawn at once, and a copy for the worker's polygon.
        Point point = new Point();
        eraserOffset.setX(event.getX() - eraserBrush.getWidth() / 2);
        eraserOffset.setY(event.getY() - eraserBrush.getHeight() / 2);

        point.setX(event.getX());
        point.setY(event.getY());
        addEraserPath(getBitmapRect(eraserBrush, point.getX(), point.getY()));
        addEraserRect(copyRect(getBitmapRect(eraserBrush, point.getX(), point.getY())));
        eraserPoints.add(point);
        recordTouchPoints(event);
        invalidate();
    }

    private void resetResizeState() {
        // Clears the resize state, so later moves drag rather than resize.
        resizeStartPoint = null;
        resizeHandleIndex = -1;
        startWidth = 0;
        startHeight = 0;
    }

    private void markDeletedPoints(Rect rect, Stroke stroke) {


        // Flags points with the same rule as eraseRect: the first two by position, later ones by
        // the midpoint of the segment that ends at them. Unlike eraseRect, there is no second pass
        // for segments that only cross the rectangle.
        if (!strokeIntersectsRect(stroke, rect)) {
            return;
        }
        boolean splitIt = false;
        for (int i = 0; i < stroke.getPoints().size(); i++) {
            splitIt = false;
            if ((i == 0 || i == 1)
                    && isPointInRect(stroke.getPoints().get(i),
                    rect)) {
                splitIt = true;
            } else {
                if (i > 1) {
                    Point point = new Point();
                    point.setY((stroke.getPoints()
                            .get(i - 1).getY() + stroke
                            .getPoints().get(i).getY()) / 2.0f);
                    point.setX((stroke.getPoints()
                            .get(i - 1).getX() + stroke
                            .getPoints().get(i).getX()) / 2.0f);

                    if (isPointInRect(point, rect)) {
                        splitIt = true;
                    }
                }

            }
            stroke.getPoints().get(i).isDelete = splitIt;
        }
    }

    private void commitErase() {
        // Hands the open polygon to the worker thread. The calling thread then sleeps in 100 ms
        // steps until the worker has finished erasing that polygon. Only after that is the
        // stroke list compared with the snapshot from touch down, giving one undo entry for the
        // whole gesture.
        eraseIntervalMillis = 30;
        // The open polygon is closed before it is queued, so the worker gets a finished outline.
        // The wait loop compares object identity, so it ends only when the worker has processed
        // this exact polygon.
        currentPolygon.buildOutline();
        Polygon committedPolygon = currentPolygon;
        polygonQueue.add(committedPolygon);
        while (lastErasedPolygon != committedPolygon) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        eraseIntervalMillis = 30;
        // The gesture's drawing state is cleared only after the worker is done, so onDraw keeps
        // hiding the erased area until the strokes have really been cut.
        eraserRects.clear();
        pointGroups.clear();
        eraserPaths.clear();
        polygonHistory.clear();
        currentPolygon = new Polygon();
        invalidate();
        collectStrokeDiff(eraseStartStrokes, this.clip.getStrokes());
        eraserPoints.clear();

        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_STROKE));
        // Both undo lists go to the clip and, in a meeting, to the remote manager, and are cleared
        // right after.
        this.clip.addUndoOperation(undoAddedStrokes, undoRemovedStrokes);
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveStrokes(clip, undoAddedStrokes, undoRemovedStrokes);
        }

        undoAddedStrokes.clear();
        undoRemovedStrokes.clear();
    }

    private void addEraserRect(Rect rect) {
        // Rectangles join the open polygon while it accepts them. Once it refuses one, the polygon
        // is closed, recorded and queued for the worker, and a new polygon starts with the
        // previous rectangle plus the current one, so the two overlap.
        if (currentPolygon.canAppend(rect)) {
            currentPolygon.addRect(rect);
        } else {
            currentPolygon.buildOutline();
            polygonHistory.add(currentPolygon);
            polygonQueue.add(currentPolygon);
            currentPolygon = new Polygon();
            currentPolygon.addRect(lastEraserRect);
            currentPolygon.addRect(rect);

        }
        lastEraserRect = rect;
    }

    private void addEraserPath(Rect rect) {

        // The first rectangle becomes its own closed path. Each later one adds a four-sided band
        // joining the previous rectangle to it, with the corners chosen by the direction of
        // movement. Moving up and right, for example, joins the previous top-left to the new
        // top-left and the new bottom-right to the previous bottom-right, covering the area swept
        // between them.
        eraserRects.add(rect);
        Path p = new ClearPath();
        if (eraserRects.size() > 1) {
            Rect preRect = eraserRects.get(eraserRects.size() - 2);
            if (rect.top <= preRect.top && rect.left >= preRect.left) {
                p.moveTo(preRect.left, preRect.top);
                p.lineTo(rect.left, rect.top);
                p.lineTo(rect.right, rect.bottom);
                p.lineTo(preRect.right, preRect.bottom);


            } else if (rect.top <= preRect.top && rect.left <= preRect.left) {
                p.moveTo(preRect.left, preRect.bottom);
                p.lineTo(rect.left, rect.bottom);
                p.lineTo(rect.right, rect.top);
                p.lineTo(preRect.right, preRect.top);

            } else if (rect.top >= preRect.top && rect.left <= preRect.left) {
                p.moveTo(preRect.left, preRect.top);
                p.lineTo(rect.left, rect.top);
                p.lineTo(rect.right, rect.bottom);
                p.lineTo(preRect.right, preRect.bottom);

            } else if (rect.top >= preRect.top && rect.left >= preRect.left) {
                p.moveTo(preRect.left, preRect.bottom);
                p.lineTo(rect.left, rect.bottom);
                p.lineTo(rect.right, rect.top);
                p.lineTo(preRect.right, preRect.top);
            }
            p.close();
            eraserPaths.add(p);
        } else {
            p.moveTo(rect.left, rect.top);
            p.lineTo(rect.right, rect.top);
            p.lineTo(rect.right, rect.bottom);
            p.lineTo(rect.left, rect.bottom);
            p.close();
            eraserPaths.add(p);
        }
    }

    private float signedDistance(Point q1, Point q2) {
        // Distance between the points, signed by the x direction: q1 (13,4) and q2 (10,0) give 5,
        // and with the x order reversed they give -5. A zero x difference counts as positive.
        float direction = q1.getX() - q2.getX() < 0 ? -1 : 1;
        return (float) Math.sqrt(Math.pow(q1.getX() - q2.getX(), 2) + Math.pow(q1.getY() - q2.getY(), 2)) * direction;
    }



    private float distance(Point p1, Point p2) {
        // Plain Euclidean distance; it is never negative.
        return (float) Math.sqrt(Math.pow(p1.getX() - p2.getX(), 2) + Math.pow(p1.getY() - p2.getY(), 2));
    }

    private synchronized void trimDeletedStart(Stroke stroke, Rect rect) {
        Point point0 = new Point();
        Point point1 = new Point();
        Point point3 = new Point();
        Point startPoint = stroke.getPoints().get(0);
        // Case where the first point is flagged and the second is kept. A two-point stroke first
        // gets its second point moved to the segment's midpoint and duplicated, giving three
        // points. The first point is then moved to the sample closest to a rectangle side on the
        // curve from the old start halfway toward the kept point, and unflagged.
        if (stroke.getPoints().size() > 1 && startPoint.isDelete && !stroke.getPoints().get(1).isDelete) {
            Point cutPoint = stroke.getPoints().get(1);
            if (stroke.getPoints().size() == 2) {
                Point copyCatPoint = new Point();
                cutPoint.setX((cutPoint.getX() + startPoint.getX()) / 2);
                cutPoint.setY((cutPoint.getY() + startPoint.getY()) / 2);
                copyCatPoint.setX(cutPoint.getX());
                copyCatPoint.setY(cutPoint.getY());
                stroke.getPoints().remove(1);
                stroke.getPoints().add(copyCatPoint);
                stroke.getPoints().add(cutPoint);
            }

            point0.setX(startPoint.getX());
            point0.setY(startPoint.getY());
            point1.setX(startPoint.getX());
            point1.setY(startPoint.getY());
            point3.setX((startPoint.getX() + cutPoint.getX()) / 2);
            point3.setY((startPoint.getY() + cutPoint.getY()) / 2);
            GPoint lastPoint = snapPointToRect(point0, point1, point3, rect);
            stroke.getPoints().get(0).setY(lastPoint.getY());
            stroke.getPoints().get(0).setX(lastPoint.getX());
            stroke.getPoints().get(0).isDelete = false;

        } else {
            // Otherwise every leading flagged point is removed; this can leave the stroke empty.
            while (stroke.getPoints().size() > 0 && stroke.getPoints().get(0).isDelete) {
                stroke.getPoints().remove(0);
            }
        }
    }

    private synchronized void trimDeletedEnd(Stroke stroke, Rect rect) {
        Point startPoint = new Point();
        GPoint lastSnapPoint = new Point();
        Point snapBorderPoint = new Point();
        // Handles a flagged last point whose neighbour is kept. With more than two points, a curve
        // sample is taken from the midpoint of the third- and second-to-last points toward the
        // midpoint of the last segment. With exactly two points, the segment's exact crossing with
        // the rectangle is used.
        if (stroke.getPoints().size() >= 2 && stroke.getPoints()
                .get(stroke.getPoints().size() - 1).isDelete && !stroke.getPoints()
                .get(stroke.getPoints().size() - 2).isDelete) {

            if (stroke.getPoints().size() > 2) {
                startPoint.setX((stroke.getPoints().get(stroke.getPoints().size() - 3).getX() + stroke.getPoints().get(stroke
                        .getPoints().size() - 2).getX()) / 2);
                startPoint.setY((stroke.getPoints().get(stroke.getPoints().size() - 3).getY() + stroke.getPoints().get(stroke
                        .getPoints().size() - 2).getY()) / 2);
            }
            if (stroke.getPoints().size() == 2) {
                startPoint.setX(stroke.getPoints().get(stroke.getPoints().size() - 2).getX());
                startPoint.setY(stroke.getPoints().get(stroke.getPoints().size() - 2).getY());
            }
            lastSnapPoint.setX(stroke.getPoints()
                    .get(stroke.getPoints().size() - 2).getX());
            lastSnapPoint.setY(stroke.getPoints()
                    .get(stroke.getPoints().size() - 2).getY());

            snapBorderPoint.setX((stroke.getPoints()
                    .get(stroke.getPoints().size() - 1).getX() + stroke
                    .getPoints().get(stroke.getPoints().size() - 2)
                    .getX()) / 2);
            snapBorderPoint.setY((stroke.getPoints()
                    .get(stroke.getPoints().size() - 1).getY() + stroke
                    .getPoints().get(stroke.getPoints().size() - 2)
                    .getY()) / 2);


            GPoint borderSnapPoint = null;


            if (stroke.getPoints().size() > 2)
                borderSnapPoint = snapPointToRect(startPoint, snapBorderPoint,
                        snapBorderPoint, rect);
            else {
                List<Point> snapPoints = intersectSegmentWithRect(
                        stroke.getPoints().get(stroke.getPoints().size() - 1),
                        stroke.getPoints().get(stroke.getPoints().size() - 2), rect);
                if (snapPoints.size() > 0) {
                    borderSnapPoint = snapPoints.get(0);
                }

            }


            // The kept second-to-last point is moved onto the border point's x or y only where
            // that coordinate lies between the previous two points, so the stroke does not bend
            // backwards.
            if (stroke.getPoints().size() > 2) {
                if (borderSnapPoint.getX() < stroke.getPoints()
                        .get(stroke.getPoints().size() - 2)
                        .getX()
                        && borderSnapPoint.getX() > stroke.getPoints()
                        .get(stroke.getPoints().size() - 3)
                        .getX()) {
                    lastSnapPoint.setX(borderSnapPoint.getX());
                } else if (borderSnapPoint.getX() > stroke.getPoints()
                        .get(stroke.getPoints().size() - 2)
                        .getX()
                        && borderSnapPoint.getX() < stroke.getPoints()
                        .get(stroke.getPoints().size() - 3)
                        .getX()) {
                    lastSnapPoint.setX(borderSnapPoint.getX());
                }

                if (borderSnapPoint.getY() < stroke.getPoints()
                        .get(stroke.getPoints().size() - 2)
                        .getY()
                        && borderSnapPoint.getY() > stroke.getPoints()
                        .get(stroke.getPoints().size() - 3)
                        .getY()) {
                    lastSnapPoint.setY(borderSnapPoint.getY());
                } else if (borderSnapPoint.getY() > stroke.getPoints()
                        .get(stroke.getPoints().size() - 2)
                        .getY()
                        && borderSnapPoint.getY() < stroke.getPoints()
                        .get(stroke.getPoints().size() - 3)
                        .getY()) {
                    lastSnapPoint.setY(borderSnapPoint.getY());
                }
            }
            // The last point is placed so that the border point is the midpoint between it and the
            // second-to-last point. With the border at (10,0) and the second-to-last point at
            // (6,0), the last point becomes (14,0).
            if (stroke.getPoints().size() > 2) {
                stroke.getPoints()
                        .get(stroke.getPoints().size() - 1)
                        .setY(borderSnapPoint.getY() * 2 - lastSnapPoint.getY());
                stroke.getPoints()
                        .get(stroke.getPoints().size() - 1)
                        .setX(borderSnapPoint.getX() * 2 - lastSnapPoint.getX());
                stroke.getPoints().get(stroke.getPoints().size() - 2)
                        .setY(lastSnapPoint.getY());
                stroke.getPoints().get(stroke.getPoints().size() - 2)
                        .setX(lastSnapPoint.getX());
                stroke.getPoints().get(stroke.getPoints().size() - 1).isDelete = false;

            } else if (stroke.getPoints().size() == 2) {
                stroke.getPoints()
                        .get(stroke.getPoints().size() - 1)
                        .setY(borderSnapPoint.getY());
                stroke.getPoints()
                        .get(stroke.getPoints().size() - 1)
                        .setX(borderSnapPoint.getX());
                stroke.getPoints().add(
                        stroke.getPoints().get(stroke.getPoints().size() - 1)
                                .clonePoint());
                stroke.getPoints().get(stroke.getPoints().size() - 1).isDelete = false;
                stroke.getPoints().get(stroke.getPoints().size() - 2).isDelete = false;

            }
        } else {
            // A stroke reduced to one flagged point loses it.
            if (stroke.getPoints().size() == 1
                    && stroke.getPoints().get(0).isDelete) {
                stroke.getPoints().remove(0);
            }

        }
    }

    private int hitTestHandle(MotionEvent event) {


        // Computes eight handle positions on the element's on-screen rect, each rotated by the
        // element's angle about the rect's centre; a touch within 18 px on both axes of a handle
        // hits it. The order of the checks decides which handle wins when several lie within
        // reach.
        float eventX = event.getX();
        float eventY = event.getY();
        RectF rect0 = elementView.getRect(selectedElement.getId());
        if (rect0 == null) {
            rect0 = new RectF();
        }
        float centerX = rect0.centerX();
        float centerY = rect0.centerY();
        Point center = new Point();
        center.setX(centerX);
        center.setY(centerY);
        Point oPoint = new Point();
        Point rotatePoint = new Point();
        float left = rect0.left;
        float top = rect0.top;
        float w = rect0.right - left;
        float h = rect0.bottom - top;


        oPoint.setX(left);
        oPoint.setY(top);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p0x = rotatePoint.getX();
        float p0y = rotatePoint.getY();


        oPoint.setX(left + w);
        oPoint.setY(top);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p1x = rotatePoint.getX();
        float p1y = rotatePoint.getY();


        oPoint.setX(left);
        oPoint.setY(top + h);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p2x = rotatePoint.getX();
        float p2y = rotatePoint.getY();


        oPoint.setX(left + w);
        oPoint.setY(top + h);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p3x = rotatePoint.getX();
        float p3y = rotatePoint.getY();


        oPoint.setX(left);
        oPoint.setY(top + h / 2);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p4x = rotatePoint.getX();
        float p4y = rotatePoint.getY();


        oPoint.setX(left + w);
        oPoint.setY(top + h / 2);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p5x = rotatePoint.getX();
        float p5y = rotatePoint.getY();


        oPoint.setX(left + w / 2);
        oPoint.setY(top);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p6x = rotatePoint.getX();
        float p6y = rotatePoint.getY();


        oPoint.setX(left + w / 2);
        oPoint.setY(top + h);
        rotatePoint = rotatePoint(oPoint, center, selectedElement.getAngle());
        float p7x = rotatePoint.getX();
        float p7y = rotatePoint.getY();

        // Index order is 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right, 4 left middle, 5
        // right middle, 6 top middle and 7 bottom middle, matching the cases in dragResizeHandle.
        // This differs from the corner order of handleCorners.
        if (Math.abs(eventX - p0x) <= 18 && Math.abs(eventY - p0y) <= 18) {
            return 0;
        } else if (Math.abs(eventX - p2x) <= 18 && Math.abs(eventY - p2y) <= 18) {
            return 1;
        } else if (Math.abs(eventX - p1x) <= 18 && Math.abs(eventY - p1y) <= 18) {
            return 2;
        } else if (Math.abs(eventX - p3x) <= 18 && Math.abs(eventY - p3y) <= 18) {
            return 3;
        } else if (Math.abs(eventX - p4x) <= 18 && Math.abs(eventY - p4y) <= 18) {
            return 4;
        } else if (Math.abs(eventX - p5x) <= 18 && Math.abs(eventY - p5y) <= 18) {
            return 5;
        } else if (Math.abs(eventX - p6x) <= 18 && Math.abs(eventY - p6y) <= 18) {
            return 6;
        } else if (Math.abs(eventX - p7x) <= 18 && Math.abs(eventY - p7y) <= 18) {
            return 7;
        }
        return -1;
    }

    private Point getHandleLocation(int handleIndex) {
        // Corner 0 to 3 (top-left, top-right, bottom-right, bottom-left) of the selected element
        // in its own unrotated frame: location plus matrix offset, plus width or height where
        // needed. Any other index, or no selection, gives (0,0).
        Point point = new Point();
        point.setX(0);
        point.setY(0);

        if (selectedElement != null) {
            switch (handleIndex) {
                case 0:
                    point.setX(selectedElement.getLocationX()
                            + selectedElement.getMatrix().offsetX);
                    point.setY(selectedElement.getLocationY()
                            + selectedElement.getMatrix().offsetY);
                    break;
                case 1:
                    point.setX(selectedElement.getLocationX()
                            + selectedElement.getMatrix().offsetX
                            + selectedElement.getWidth());
                    point.setY(selectedElement.getLocationY()
                            + selectedElement.getMatrix().offsetY);
                    break;
                case 2:
                    point.setX(selectedElement.getLocationX()
                            + selectedElement.getMatrix().offsetX
                            + selectedElement.getWidth());
                    point.setY(selectedElement.getLocationY()
                            + selectedElement.getMatrix().offsetY
                            + selectedElement.getHeight());
                    break;
                case 3:
                    point.setX(selectedElement.getLocationX()
                            + selectedElement.getMatrix().offsetX);
                    point.setY(selectedElement.getLocationY()
                            + selectedElement.getMatrix().offsetY
                            + selectedElement.getHeight());
                    break;
            }
        }
        return point;
    }

    // Returns the topmost element under the point, preferring elements with a type above 2
    private Element findElementAt(Point point) {
        // Walks the list from the last element to the first. The first hit with a type of 2 or
        // less is remembered, and the walk goes on until a hit with a type above 2 ends it.
        int i;
        List<Element> list = clip.getElements();
        Element imgOrHanwriting = null;
        Element geometry = null;
        for (i = list.size() - 1; i >= 0; i--) {
            Element element0 = list.get(i);

            if (isPointInRect(point, element0.getRect())) {

                if (element0.getElementType() <= 2
                        && imgOrHanwriting == null) {
                    imgOrHanwriting = element0;
                } else if (element0.getElementType() > 2) {
                    geometry = element0;
                }
                if (geometry != null) {
                    break;
                }
            }
        }

        return geometry != null ? geometry : imgOrHanwriting;
    }

    private synchronized List<Stroke> splitStrokeByRect(Stroke stroke, Rect rect) {
        List<Stroke> resultStrokes = new ArrayList<>();
        if (stroke == null) {
            return resultStrokes;
        }

        // State 1 means the first point is flagged, 2 the last, 3 some point in between, and 0
        // nothing flagged; the checks run in that order, so a stroke flagged at both ends is
        // treated as state 1.
        int strokeState = 0;
        if (stroke.getPoints().get(0).isDelete) {
            strokeState = 1;
        } else if (stroke.getPoints().get(stroke.getPoints().size() - 1).isDelete) {
            strokeState = 2;
        } else {
            for (int i = 0; i < stroke.getPoints().size(); i++) {
                if (stroke.getPoints().get(i).isDelete) {
                    strokeState = 3;
                    break;
                }
            }
        }

        switch (strokeState) {
            case 0:
                resultStrokes.add(stroke);
                break;
            case 1:
                // trimStrokeStart changes the stroke, so the second call works on points the first
                // call has already trimmed. If flagged points remain after index 0, the piece is
                // split again recursively.
                if (trimStrokeStart(stroke, rect).size() > 0) {
                    Stroke stroke2 = trimStrokeStart(stroke, rect).get(0);
                    boolean isExtStroke = false;
                    for (int i = 1; i < stroke2.getPoints().size(); i++) {
                        if (stroke2.getPoints().get(i).isDelete) {
                            isExtStroke = true;
                            break;
                        }
                    }

                    if (isExtStroke) {
                        List<Stroke> childStrokes = splitStrokeByRect(stroke2, rect);
                        resultStrokes.addAll(childStrokes);
                    } else {
                        resultStrokes.add(stroke2);
                    }

                }
                break;
            case 2:
                List<Stroke> endResultStrokes = trimStroke(stroke, rect);
                resultStrokes.addAll(endResultStrokes);
                break;
            case 3:
                // Both pieces copy the original colour and width. The first piece takes cloned
                // points up to and including the first flagged one, and trimStroke then pulls its
                // end to the rectangle's edge.
                Stroke stroke1 = new Stroke();
                Stroke stroke2 = new Stroke();

                stroke1.setColor(stroke.getColor());
                stroke1.setWidth(stroke.getWidth());
                stroke2.setColor(stroke.getColor());
                stroke2.setWidth(stroke.getWidth());

                int i = 0;
                for (i = 0; i < stroke.getPoints().size(); i++) {
                    stroke1.getPoints().add(stroke.getPoints().get(i).clonePoint());
                    if (stroke.getPoints().get(i).isDelete) {
                        break;
                    }
                }
                if (stroke1.getPoints().size() > 1) {
                    List<Stroke> startStrokes = trimStroke(stroke1, rect);
                    resultStrokes.addAll(startStrokes);
                }

                // Builds the second piece from the first flagged point onward. Runs of flagged
                // points are skipped, and where a flagged point is followed by a kept one, a
                // flagged midpoint toward the previous point is added before the kept point, so
                // trimStrokeStart can snap it to the edge. With P2 and P3 flagged among P0 to P5,
                // the second piece becomes [mid(P3, P2), P4, P5].
                for (; i < stroke.getPoints().size(); i++) {
                    if (i < stroke.getPoints().size() - 1
                            && stroke.getPoints().get(i).isDelete
                            && stroke.getPoints().get(i + 1).isDelete) {
                        // Both points are erased: skip
                    } else if (i < stroke.getPoints().size() - 1
                            && stroke.getPoints().get(i).isDelete
                            && !stroke.getPoints().get(i + 1).isDelete) {

                        Point midPoint = new Point();
                        midPoint.isDelete = true;
                        midPoint.setX((stroke.getPoints().get(i).getX() + stroke
                                .getPoints().get(i - 1).getX()) / 2);
                        midPoint.setY((stroke.getPoints().get(i).getY() + stroke
                                .getPoints().get(i - 1).getY()) / 2);
                        stroke.getPoints().get(i).isDelete = false;
                        stroke2.getPoints().add(midPoint);

                        stroke2.getPoints().add(
                                stroke.getPoints().get(i).clonePoint());
                    } else {
                        stroke2.getPoints().add(
                                stroke.getPoints().get(i).clonePoint());
                    }
                }

                // The second piece is trimmed at its start and split again recursively while any
                // of its points is still flagged.
                if (stroke2.getPoints().size() > 1) {
                    if (trimStrokeStart(stroke2, rect).size() > 0) {
                        Stroke stroke3 = trimStrokeStart(stroke2, rect).get(
                                0);
                        boolean isExtStroke = false;
                        for (int extStrokei = 0; extStrokei < stroke3
                                .getPoints().size(); extStrokei++) {
                            if (stroke3.getPoints().get(extStrokei).isDelete) {
                                isExtStroke = true;
                                break;
                            }
                        }
                        if (isExtStroke) {
                            List<Stroke> childStrokes = splitStrokeByRect(
                                    stroke3, rect);
                            resultStrokes.addAll(childStrokes);
                        } else {
                            resultStrokes.add(stroke3);
                        }
                    }
                }

                // Drops every piece whose total length is 3 px or less.
                for (i = resultStrokes.size() - 1; i >= 0; i--) {
                    if (!hasLongSegment(resultStrokes.get(i))) {
                        resultStrokes.remove(i);
                    }
                }
                break;
        }
        return resultStrokes;
    }

    private void recordMultiTouchPoints(MotionEvent event) {

        // Appends the current positions of all pointers, without their ids, to multiTouchPoints.
        for (int i = 0; i < event.getPointerCount(); i++) {
            Point point = new Point();
            point.setX(event.getX(i));
            point.setY(event.getY(i));
            multiTouchPoints.add(point);
        }
    }

    /**
     * Each resize method maps the finger offset to a size change according to the element's angle,
     * and only 0, 90, 180 and -90 change the size. A change is applied only when the result stays
     * at 100 or more: at angle 0 with startHeight 200, dy 30 gives 230, while dy -120 would give
     * 80 and is ignored. The bottom edge keeps corner 0 (top-left) fixed.
     */
    private void resizeBottomEdge(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {


            if (startHeight + dy >= 100) {
                selectedElement.setHeight(startHeight + dy);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startHeight - dx >= 100) {
                selectedElement.setHeight(startHeight - dx);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startHeight - dy >= 100) {
                selectedElement.setHeight(startHeight - dy);
            }
        } else if (selectedElement.getAngle() == -90) {

            if (startHeight + dx >= 100) {
                selectedElement.setHeight(startHeight + dx);
            }
        }
        GPoint point0 = getRotatedHandlePoint(0);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    /**
     * The bottom-left corner changes width and height and keeps corner 1, the top-right, fixed.
     */
    private void resizeBottomLeftCorner(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {


            if (startWidth - dx >= 100) {
                selectedElement.setWidth(startWidth - dx);
            }
            if (startHeight + dy >= 100) {
                selectedElement.setHeight(startHeight + dy);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startWidth - dy >= 100) {
                selectedElement.setWidth(startWidth - dy);
            }
            if (startHeight - dx >= 100) {
                selectedElement.setHeight(startHeight - dx);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startWidth + dx >= 100) {
                selectedElement.setWidth(startWidth + dx);
            }
            if (startHeight - dy >= 100)
                selectedElement.setHeight(startHeight - dy);
        } else if (selectedElement.getAngle() == -90) {

            if (startWidth + dy >= 100) {
                selectedElement.setWidth(startWidth + dy);
            }
            if (startHeight + dx >= 100) {
                selectedElement.setHeight(startHeight + dx);
            }
        }
        GPoint point0 = getRotatedHandlePoint(1);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    /**
     * The left edge changes only the width and keeps corner 1, the top-right, fixed.
     */
    private void resizeLeftEdge(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {

            if (startWidth - dx >= 100) {
                selectedElement.setWidth(startWidth - dx);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startWidth - dy >= 100) {
                selectedElement.setWidth(startWidth - dy);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startWidth + dx >= 100) {
                selectedElement.setWidth(startWidth + dx);
            }
        } else if (selectedElement.getAngle() == -90) {

            if (startWidth + dy >= 100) {
                selectedElement.setWidth(startWidth + dy);
            }
        }
        GPoint point0 = getRotatedHandlePoint(1);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    /**
     * The top-left corner changes both dimensions and keeps corner 2, the bottom-right, fixed.
     */
    private void resizeTopLeftCorner(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {

            if (startWidth - dx >= 100) {
                selectedElement.setWidth(startWidth - dx);
            }
            if (startHeight - dy >= 100) {
                selectedElement.setHeight(startHeight - dy);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startWidth - dy >= 100) {
                selectedElement.setWidth(startWidth - dy);
            }
            if (startHeight + dx >= 100) {
                selectedElement.setHeight(startHeight + dx);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startWidth + dx >= 100) {
                selectedElement.setWidth(startWidth + dx);
            }
            if (startHeight + dy >= 100) {
                selectedElement.setHeight(startHeight + dy);
            }
        } else if (selectedElement.getAngle() == -90) {

            if (startWidth + dy >= 100) {
                selectedElement.setWidth(startWidth + dy);
            }
            if (startHeight - dx >= 100) {
                selectedElement.setHeight(startHeight - dx);
            }
        }
        GPoint point0 = getRotatedHandlePoint(2);

        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();

        String.format("handleLeftRightPoint: %s,%s", dx, dy);
    }

    /**
     * The right edge changes only the width and keeps corner 0, the top-left, fixed.
     */
    private void resizeRightEdge(float dx, float dy) {
        if (selectedElement.getAngle() == 0) {

            if (startWidth + dx >= 100) {
                selectedElement.setWidth(startWidth + dx);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startWidth + dy >= 100) {
                selectedElement.setWidth(startWidth + dy);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startWidth - dx >= 100) {
                selectedElement.setWidth(startWidth - dx);
            }
        } else if (selectedElement.getAngle() == -90) {

            if (startWidth - dy >= 100) {
                selectedElement.setWidth(startWidth - dy);
            }
        }
        GPoint point0 = getRotatedHandlePoint(0);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    private boolean hasLongSegment(Stroke stroke) {

        // Adds up segment lengths and returns true once the total goes past 3 px: segments of 1,
        // 1.5 and 1 reach 3.5 at the third. A stroke with one point or none returns false.
        boolean result = false;
        float longestSize = 0;
        for (int i = 0; i < stroke.getPoints().size(); i++) {
            if (i > 0) {
                longestSize += distance(stroke.getPoints()
                        .get(i - 1), stroke.getPoints()
                        .get(i));
                if (longestSize > 3) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The bottom-right corner changes both dimensions and keeps corner 0, the top-left, fixed.
     */
    private void resizeBottomRightCorner(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {


            if (startWidth + dx >= 100) {
                selectedElement.setWidth(startWidth + dx);
            }
            if (startHeight + dy >= 100) {
                selectedElement.setHeight(startHeight + dy);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startWidth + dy >= 100) {
                selectedElement.setWidth(startWidth + dy);
            }
            if (startHeight - dx >= 100) {
                selectedElement.setHeight(startHeight - dx);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startWidth - dx >= 100) {
                selectedElement.setWidth(startWidth - dx);
            }
            if (startHeight - dy >= 100) {
                selectedElement.setHeight(startHeight - dy);
            }
        } else if (selectedElement.getAngle() == -90) {

            if (startWidth - dy >= 100) {
                selectedElement.setWidth(startWidth - dy);
            }
            if (startHeight + dx >= 100) {
                selectedElement.setHeight(startHeight + dx);
            }
        }
        GPoint point0 = getRotatedHandlePoint(0);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    /**
     * The top-right corner changes both dimensions and keeps corner 3, the bottom-left, fixed.
     */
    private void resizeTopRightCorner(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {


            if (startWidth + dx >= 100) {
                selectedElement.setWidth(startWidth + dx);
            }
            if (startHeight - dy >= 100) {
                selectedElement.setHeight(startHeight - dy);
            }
        } else if (selectedElement.getAngle() == 90) {

            if (startWidth + dy >= 100) {
                selectedElement.setWidth(startWidth + dy);
            }
            if (startHeight + dx >= 100) {
                selectedElement.setHeight(startHeight + dx);
            }
        } else if (selectedElement.getAngle() == 180) {

            if (startWidth - dx >= 100) {
                selectedElement.setWidth(startWidth - dx);
            }
            if (startHeight + dy >= 100) {
                selectedElement.setHeight(startHeight + dy);
            }
        } else if (selectedElement.getAngle() == -90) {

            if (startWidth - dy >= 100) {
                selectedElement.setWidth(startWidth - dy);
            }
            if (startHeight - dx >= 100) {
                selectedElement.setHeight(startHeight - dx);
            }
        }
        GPoint point0 = getRotatedHandlePoint(3);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    /**
     * Runs on the Timer's thread 150 ms after a single-finger down. Once singleTouchPossible is
     * false, a finger added later cannot switch the gesture into multi-touch.
     */
    private class SwitchToMultiTouchModeTimerTask extends TimerTask {

        @Override
        public void run() {

            singleTouchPossible = false;
            multiTouchMode = false;

        }
    }

    /**
     * Runs on the erase worker thread until that thread is interrupted. It waits
     * eraseIntervalMillis, then blocks until a polygon is queued and erases it. An interrupt is
     * printed and ends the loop.
     */
    private void processPolygonQueue() {
        // lastErasedPolygon is set only after erasePolygon returns, so commitErase cannot move on
        // while the last cut is still running.
        while (true) {
            try {
                Thread.sleep(eraseIntervalMillis);
                Polygon polygon = polygonQueue.take();
                erasePolygon(polygon);
                lastErasedPolygon = polygon;
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    private void forwardToLoopView(MotionEvent event) {
        // In Loop mode the loop view gets every touch event unchanged.
        selectLoopView.handleTouch(event);
    }

    private Point getRotatedHandlePoint(int handleIndex) {
        // Returns the new top-left location that keeps the given corner in place. At angle 0 the
        // stored corner is used as it is. At 90, 180 and -90 the corner is rotated about the old
        // centre, then rotated back about the centre of a box with the new width and height placed
        // from that corner, which gives that box's unrotated corner. The width and height offsets
        // below then turn the corner into a top-left location.
        Point rotatePoint = new Point();
        rotatePoint.setX(0);
        rotatePoint.setY(0);
        if (selectedElement != null) {
            float angle = selectedElement.getAngle();

            switch (handleIndex) {
                case 0:
                    if (angle == 0) {
                        rotatePoint = handleCorners[0];
                    } else if (angle == 90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[0], rotationCenter,
                                90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                - selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                + selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, -90);
                    } else if (angle == 180) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[0], rotationCenter,
                                180);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                - selectedElement.getWidth() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                - selectedElement.getHeight() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 180);
                    } else if (angle == -90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[0], rotationCenter,
                                -90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                + selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                - selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 90);
                    }
                    break;
                case 2:
                    if (angle == 0) {
                        rotatePoint.setY(handleCorners[2].getY());
                        rotatePoint.setX(handleCorners[2].getX());

                    } else if (angle == 90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[2], rotationCenter,
                                90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                + selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                - selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, -90);
                    } else if (angle == 180) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[2], rotationCenter,
                                180);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                + selectedElement.getWidth() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                + selectedElement.getHeight() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 180);
                    } else if (angle == -90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[2], rotationCenter,
                                -90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                - selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                + selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 90);
                    }
                    // Corner 2 is the bottom-right, so the new width and height are taken off to
                    // get the top-left.
                    rotatePoint.setY(rotatePoint.getY() - selectedElement.getHeight());
                    rotatePoint.setX(rotatePoint.getX() - selectedElement.getWidth());
                    break;
                case 1:
                    if (angle == 0) {
                        rotatePoint.setY(handleCorners[1].getY());
                        rotatePoint.setX(handleCorners[1].getX());

                    } else if (angle == 90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[1], rotationCenter,
                                90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                - selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                - selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, -90);
                    } else if (angle == 180) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[1], rotationCenter,
                                180);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                + selectedElement.getWidth() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                - selectedElement.getHeight() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 180);
                    } else if (angle == -90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[1], rotationCenter,
                                -90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                + selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                + selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 90);
                    }
                    // Corner 1 is the top-right, so only the new width is taken off.
                    rotatePoint.setX(rotatePoint.getX() - selectedElement.getWidth());
                    break;
                case 3:
                    if (angle == 0) {
                        rotatePoint.setY(handleCorners[3].getY());
                        rotatePoint.setX(handleCorners[3].getX());

                    } else if (angle == 90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[3], rotationCenter,
                                90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                + selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                + selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, -90);
                    } else if (angle == 180) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[3], rotationCenter,
                                180);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                - selectedElement.getWidth() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                + selectedElement.getHeight() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 180);
                    } else if (angle == -90) {
                        Point originRotatePoint = rotatePoint(
                                handleCorners[3], rotationCenter,
                                -90);
                        Point secondCenter = new Point();
                        secondCenter.setX(originRotatePoint.getX()
                                - selectedElement.getHeight() / 2);
                        secondCenter.setY(originRotatePoint.getY()
                                - selectedElement.getWidth() / 2);
                        rotatePoint = rotatePoint(originRotatePoint,
                                secondCenter, 90);
                    }
                    // Corner 3 is the bottom-left, so only the new height is taken off.
                    rotatePoint.setY(rotatePoint.getY() - selectedElement.getHeight());
                    break;
            }
        }
        return rotatePoint;
    }

    /**
     * The top edge changes only the height and keeps corner 3, the bottom-left, fixed.
     */
    private void resizeTopEdge(float dx, float dy) {

        if (selectedElement.getAngle() == 0) {

            if (startHeight - dy >= 100)
                selectedElement.setHeight(startHeight - dy);
        } else if (selectedElement.getAngle() == 90) {
            if (startHeight + dx >= 100)
                selectedElement.setHeight(startHeight + dx);
        } else if (selectedElement.getAngle() == 180) {

            if (startHeight + dy >= 100)
                selectedElement.setHeight(startHeight + dy);
        } else if (selectedElement.getAngle() == -90) {

            if (startHeight - dx >= 100)
                selectedElement.setHeight(startHeight - dx);
        }
        GPoint point0 = getRotatedHandlePoint(3);
        selectedElement.setLocationY(point0.getY());
        selectedElement.setLocationX(point0.getX());
        notifyClipChanged(clip);
        invalidate();
    }

    private Point snapPointToRect(Point point1, Point point2, Point point3,
                                  Rect rect) {

        // Samples the quadratic Bezier curve from point1 through point2 to point3 in steps of t =
        // 0.1, using two linear interpolations of linear interpolations. Among the samples inside
        // the rectangle, it keeps the one closest to any side, measured along the single axis of
        // that side. The step is added in float, so the last sample lands near t = 1 but not
        // necessarily on it.
        float offset = 0.1f;
        Point outterPoint = new Point();
        outterPoint.setX(0);
        outterPoint.setY(0);
        float minDistance = 20000;
        for (float dis = 0; dis <= 1; dis += offset) {
            float x0 = point1.getX() + (point2.getX() - point1.getX()) * dis;
            float y0 = point1.getY() + (point2.getY() - point1.getY()) * dis;
            float x1 = point2.getX() + (point3.getX() - point2.getX()) * dis;
            float y1 = point2.getY() + (point3.getY() - point2.getY()) * dis;
            float x2 = x0 + (x1 - x0) * dis;
            float y2 = y0 + (y1 - y0) * dis;
            GPoint point4 = new Point();
            point4.setY(y2);
            point4.setX(x2);

            if (isPointInRect(point4, rect)) {
                if (minDistance > (float) Math.sqrt(Math.pow(x2 - rect.left, 2))) {
                    minDistance = (float) Math.sqrt(Math.pow(x2 - rect.left, 2));
                    outterPoint.setX(x2);
                    outterPoint.setY(y2);
                }
                if (minDistance > (float) Math.sqrt(Math.pow(x2 - rect.right, 2))) {
                    minDistance = (float) Math.sqrt(Math.pow(x2 - rect.right, 2));
                    outterPoint.setX(x2);
                    outterPoint.setY(y2);
                }
                if (minDistance > (float) Math.sqrt(Math.pow(y2 - rect.bottom, 2))) {
                    minDistance = (float) Math.sqrt(Math.pow(y2 - rect.bottom, 2));
                    outterPoint.setX(x2);
                    outterPoint.setY(y2);
                }
                if (minDistance > (float) Math.sqrt(Math.pow(y2 - rect.top, 2))) {
                    minDistance = (float) Math.sqrt(Math.pow(y2 - rect.top, 2));
                    outterPoint.setX(x2);
                    outterPoint.setY(y2);

                }
            }

        }
        // If no sample fell inside, the end point3 is returned; a found sample whose x is exactly
        // 0 is handled the same way.
        if (outterPoint.getX() == 0) {
            outterPoint = point3;
        }
        return outterPoint;
    }

    private boolean handleTouchGesture(MotionEvent event) {
        try {
            int action = event.getAction();
            int pointerCount = event.getPointerCount();
            // A single-finger down resets the gesture and starts the 150 ms timer. A second finger
            // then switches to multi-touch only if the timer has not fired and the previous event
            // took the single-touch path; once the timer has fired, the gesture stays
            // single-touch.
            if (pointerCount == 1 && action == MotionEvent.ACTION_DOWN) {
                multiTouchMode = false;
                singleTouchScaling = false;
                touchState = PHASE_ONE;
                if (switchTimer != null) {
                    switchTimer.cancel();
                }
                singleTouchPossible = true;
                switchTimer = new Timer();
                SwitchToMultiTouchModeTimerTask switchTask = new SwitchToMultiTouchModeTimerTask();
                switchTimer.schedule(switchTask, 150);

            } else if (pointerCount > 1) {

                if (!singleTouchPossible) {
                    multiTouchMode = false;
                    touchState = PHASE_ONE;

                } else {

                    if (gestureState == PHASE_FOUR) {
                        if (switchTimer != null) {
                            switchTimer.cancel();
                        }

                        multiTouchMode = true;
                        touchState = PHASE_TWO;
                    }
                }
            }
            // In multi-touch mode (not while erasing) boardWriting stops drawing the live stroke
            // and the event goes to the pan and zoom path. Both branches return false, so
            // onTouchEvent goes on to its ACTION_UP cleanup; only an exception returns true.
            if (multiTouchMode && strokeMode != StrokeMode.StrokeMode_Eraser) {
                gestureState = PHASE_TWO;
                boardWriting.currentStroke = null;
                boardWriting.invalidate();
                handleMultiTouchEvent(event);
                return false;
            } else {
                gestureState = PHASE_FOUR;
                handleTouchByMode(event);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private Point intersectLines(Point ptr1, Point ptr2, Point ptr3,
                                 Point ptr4) {



        // Intersects the line through ptr1 and ptr2 with the line through ptr3 and ptr4. A
        // vertical or horizontal second line, such as a rectangle side, is solved directly from
        // the first line's slope. For example, the segment from (0,0) to (10,10) against the side
        // x = 4 gives (4,4).
        Point s = new Point();
        if (ptr3.getX() == ptr4.getX()) {
            s.setX(ptr3.getX());
            s.setY((s.getX() - ptr1.getX()) * (ptr2.getY() - ptr1.getY())
                    / (ptr2.getX() - ptr1.getX()) + ptr1.getY());

        } else if (ptr3.getY() == ptr4.getY()) {
            s.setY(ptr3.getY());
            s.setX((s.getY() - ptr1.getY()) * (ptr2.getX() - ptr1.getX())
                    / (ptr2.getY() - ptr1.getY()) + ptr1.getX());
        } else {
            s.setX((ptr1.getX() * ptr2.getY() * ptr4.getX() - ptr2.getX()
                    * ptr1.getY() * ptr4.getX() - ptr1.getX() * ptr2.getY()
                    * ptr3.getX() + ptr2.getX() * ptr1.getY() * ptr3.getX()
                    - ptr3.getX() * ptr4.getY() * ptr2.getX() + ptr4.getX()
                    * ptr3.getY() * ptr2.getX() + ptr3.getX() * ptr4.getY()
                    * ptr1.getX() - ptr4.getX() * ptr3.getY() * ptr1.getX()));

            s.setX(s
                    .getX()
                    / (ptr2.getY() * ptr4.getX() - ptr1.getY() * ptr4.getX()
                    - ptr2.getY() * ptr3.getX() + ptr1.getY()
                    * ptr3.getX() - ptr4.getY() * ptr2.getX()
                    + ptr3.getY() * ptr2.getX() + ptr4.getY()
                    * ptr1.getX() - ptr3.getY() * ptr1.getX()));


            if (ptr4.getX() != ptr3.getX()) {
                s.setY((s.getX() * ptr4.getY() - s.getX() * ptr3.getY()
                        - ptr3.getX() * ptr4.getY() + ptr4.getX()
                        * ptr3.getY())
                        / (ptr4.getX() - ptr3.getX()));
            } else if (ptr2.getX() != ptr1.getX()) {
                s.setY((s.getX() - ptr1.getX()) * (ptr2.getY() - ptr1.getY())
                        / (ptr2.getX() - ptr1.getX()) + ptr1.getY());
            }
        }

        // Not on the first segment
        if (s.getX() > ptr2.getX() + 0.0015f
                && s.getX() > ptr1.getX() + 0.0015f || s.getY() > ptr2.getY()
                + 0.0015f && s.getY() > ptr1.getY() + 0.0015f
                || s.getX() < ptr2.getX() - 0.0015f
                && s.getX() < ptr1.getX() - 0.0015f || s.getY() < ptr2.getY()
                - 0.0015f && s.getY() < ptr1.getY() - 0.0015f) {
            return null;

        }
        // Not on the second segment
        if (s.getX() < ptr3.getX() - 0.0015f
                && s.getX() < ptr4.getX() - 0.0015f || s.getY() < ptr3.getY()
                - 0.0015f && s.getY() < ptr4.getY() - 0.0015f
                || s.getX() > ptr3.getX() + 0.0015f
                && s.getX() > ptr4.getX() + 0.0015f || s.getY() > ptr3.getY()
                + 0.0015f && s.getY() > ptr4.getY() + 0.0015f) {
            return null;
        }
        return s;
    }

    /**
     * 改变选中元素的大小
     *
     * @param event
     * @return
     */
    private boolean dragResizeHandle(MotionEvent event) {
        // Uses the total offset from the touch point where the resize started, not the last step;
        // each resize method adds it to the start size, so repeated moves do not stack.
        float dx = event.getX() - resizeStartPoint.getX();
        float dy = event.getY() - resizeStartPoint.getY();
        switch (resizeHandleIndex) {
            case 0:
                resizeTopLeftCorner(dx, dy);
                break;
            case 1:
                resizeBottomLeftCorner(dx, dy);
                break;
            case 2:
                resizeTopRightCorner(dx, dy);
                break;
            case 3:
                resizeBottomRightCorner(dx, dy);
                break;
            case 4:
                resizeLeftEdge(dx, dy);
                break;
            case 5:
                resizeRightEdge(dx, dy);
                break;
            case 6:
                resizeTopEdge(dx, dy);
                break;
            case 7:
                resizeBottomEdge(dx, dy);
                break;
            default:
                break;
        }


        return false;
    }

    private List<Point> intersectSegmentWithRect(Point pointA, Point pointB,
                                                 Rect rect) {
        // Tests the left, top, right and bottom sides in that order, so the list holds up to four
        // points. A corner hit can appear twice, and eraseRect uses the first two entries.
        List<Point> pointGroup = new ArrayList<Point>();
        Point topPoint = new Point();
        Point bottomPoint = new Point();

        topPoint.setX(rect.left);
        topPoint.setY(rect.top);
        bottomPoint.setX(rect.left);
        bottomPoint.setY(rect.bottom);

        Point intersectPoint0 = intersectLines(pointA, pointB, topPoint,
                bottomPoint);
        if (intersectPoint0 != null) {
            pointGroup.add(intersectPoint0);
        }

        topPoint.setX(rect.left);
        topPoint.setY(rect.top);
        bottomPoint.setX(rect.right);
        bottomPoint.setY(rect.top);

        intersectPoint0 = intersectLines(pointA, pointB, topPoint,
                bottomPoint);
        if (intersectPoint0 != null) {
            pointGroup.add(intersectPoint0);
        }

        topPoint.setX(rect.right);
        topPoint.setY(rect.bottom);
        bottomPoint.setX(rect.right);
        bottomPoint.setY(rect.top);

        intersectPoint0 = intersectLines(pointA, pointB, topPoint,
                bottomPoint);
        if (intersectPoint0 != null) {
            pointGroup.add(intersectPoint0);
        }

        topPoint.setX(rect.right);

        topPoint.setY(rect.bottom);
        bottomPoint.setX(rect.left);
        bottomPoint.setY(rect.bottom);

        intersectPoint0 = intersectLines(pointA, pointB, topPoint,
                bottomPoint);
        if (intersectPoint0 != null) {
            pointGroup.add(intersectPoint0);
        }

        return pointGroup;
    }

    private boolean tryStartResize(MotionEvent event) {
        // Expects selectedElement to be set, because hitTestHandle reads its id and angle. A miss
        // clears elementDragging, so the following moves drag instead of resizing.
        int handleIndex = hitTestHandle(event);

        if (handleIndex == -1) {
            elementDragging = false;
            return false;
        } else {

            Point point = new Point();
            point.setX(event.getX());
            point.setY(event.getY());
            this.beginResize(point, handleIndex);
            return true;
        }

    }

    private Bitmap scaleBitmapForDisplay(Bitmap bitmap0) {
        // Scales the bitmap down so it is at most half the screen width: a 1600 px wide bitmap on
        // a 1600 px screen gives w = 2, and it is scaled by 0.5 to 800 px. Bitmaps that are
        // already narrow enough are returned unchanged.
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        float w = (float) bitmap0.getWidth() / Screen.screenWidth * 2;
        if (w > 1) {
            matrix.postScale(1 / w, 1 / w);
            bitmap0 = Bitmap.createBitmap(bitmap0, 0, 0,
                    bitmap0.getWidth(), bitmap0.getHeight(), matrix, true);
        }
        return bitmap0;
    }

    private float mapX(float cameraX) {
        // Inverse of canvasX = clipX * m11 + offsetX: with offsetX 50 and m11 2, 250 maps to 100.
        return (cameraX - clip.getMatrixV2().offsetX) / clip.getMatrixV2().m11;
    }

    public void setClip(Clip clip) {

        // Only a different clip is swapped in, and this.clip must already be set because equals is
        // called on it. The selection is dropped, and both element bitmap caches are rebuilt as
        // single-entry maps keyed by element id. A redraw is queued in every case.
        if (!this.clip.equals(clip)) {

            clearSelection();
            this.clip = clip;
            elementView.bitmapCaches.clear();
            elementView.scaledBitmapCaches.clear();

            for (int i = 0; i < this.clip.getElements().size(); i++) {

                Map<String, Bitmap> bitmapEx0 = new HashMap<String, Bitmap>();
                Bitmap bitmap0 = this.clip.getElements().get(i).getElementData();
                if (bitmap0 != null) {

                    bitmapEx0.put(this.clip.getElements().get(i).getId(), bitmap0);
                    elementView.bitmapCaches.add(bitmapEx0);
                    Map<String, Bitmap> scaledBitmapEx0 = new HashMap<String, Bitmap>();
                    Bitmap scaledBitmap = scaleBitmapForDisplay(bitmap0);
                    if (scaledBitmap != null) {
                        scaledBitmapEx0.put(this.clip.getElements().get(i).getId(),
                                scaledBitmap);
                        elementView.scaledBitmapCaches.add(scaledBitmapEx0);
                    }

                }


            }
            this.clip.refreshUndoRedoState();
        }
        postRedrawMessage();
    }
    private void initView() {


        // The clip comes from the active clip manager and the starting eraser brush is the small
        // bitmap at half size. The image cache directory under the app cache path is deleted each
        // time a BoardView is built.
        pivotPoint = new Point();
        scratchPoint = new Point();
        // Get reference to the active clip
        clip = Global.getActiveClipManager().getActiveClip();

        eraserBrush = BitmapFactory.decodeResource(getResources(),
                R.drawable.eraser_small);
        int bw = eraserBrush.getWidth();
        int bh = eraserBrush.getHeight();
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.preScale(0.5f, 0.5f);
        eraserBrush = Bitmap.createBitmap(eraserBrush, 0, 0, bw, bh, matrix,
                false);

        File dir = new File(StorageUtil.getCachePath(getContext()) + File.separator + "ImageCacheDirectory");
        new ImageCache(this.getContext()).deleteRecursive(dir);

        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(getContext().getResources().getColor(
                R.color.isdChecked));
        selectionPaint.setStrokeWidth(2);
        // Round caps and joins with anti-aliasing give smooth pen lines, and the handle paint
        // draws 12 px white dots for the resize handles.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setStrokeWidth(12);
        handlePaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // One erase worker thread per BoardView instance; it stops when the view is detached and
        // starts again when it is attached.
        startEraseThread();

    }

    public BoardView(Context context, @Nullable AttributeSet attrs) {
        // initView runs before the context field is set, so nothing in initView may use that
        // field.
        super(context, attrs);
        initView();
        this.context = context;

    }

    public BoardView(Context context) {
        super(context);
        initView();
        this.context = context;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already starts the worker, so a new one starts only after a detach has
        // stopped the old one. Polygons still in the queue wait for that new worker.
        if (eraseThread == null) {
            startEraseThread();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Interrupting the worker makes its sleep or take throw, which ends the loop. If
        // erasePolygon is running at that moment, the interrupt flag stays set and the next sleep
        // throws.
        if (eraseThread != null) {
            eraseThread.interrupt();
            eraseThread = null;
        }
        super.onDetachedFromWindow();
    }

    private void startEraseThread() {
        // Each worker runs processPolygonQueue until it is interrupted.
        eraseThread = new Thread() {
            @Override
            public void run() {
                processPolygonQueue();
            }
        };
        eraseThread.start();
    }

    public void setPenColor(int penColor) {

        // Setting a colour forces Pen mode and announces the switch on the event bus.
        if (strokeMode != StrokeMode.StrokeMode_Pen) {
            EventBus.getDefault().post(new ChangeStrokeModeUIEvent(StrokeMode.StrokeMode_Pen));
            strokeMode = StrokeMode.StrokeMode_Pen;

        }

        // In marker mode the alpha byte is replaced with 0x80, half opacity: 0xFF112233 gives the
        // hex string ff112233 and becomes #80112233. toHexString drops leading zeros, so a colour
        // with alpha 0 gives six digits, which get the prefix added, while one with alpha 0x01 to
        // 0x0F gives seven digits and is kept as it is; parse errors are ignored.
        if (markPenMode) {

            try {
                String hex = Integer.toHexString(penColor);
                String newColor = null;

                if (!TextUtils.isEmpty(hex)) {
                    if (hex.length() == 8) {

                        newColor = (markPenMode ? "#80" : "#ff")
                                + hex.substring(2);

                    } else if (hex.length() == 6) {
                        if (markPenMode) {
                            newColor = (markPenMode ? "#80" : "#ff") + hex;
                        }
                    }
                }
                if (!TextUtils.isEmpty(newColor)) {
                    penColor = Color.parseColor(newColor);
                }

            } catch (Exception e) {
            }

        }

        this.penColor = penColor;

    }

    public void setStrokeMode(StrokeMode _strokeMode) {

        // Leaving Select mode drops the selection. Entering Eraser mode empties the half-drawn
        // stroke, and leaving Loop mode resets and hides the loop view, so selectLoopView must be
        // set before this method is called.
        if (_strokeMode != StrokeMode.StrokeMode_Select
                && strokeMode == StrokeMode.StrokeMode_Select) {
            this.clearSelection();
        }

        // Leaving select mode: drop a still selected element
        if (_strokeMode != StrokeMode.StrokeMode_Select
                && selectedElement != null && selectedElement.isSelected()) {

            clearSelection();
        }

        if (_strokeMode == StrokeMode.StrokeMode_Eraser) {

            if (currentStroke != null) {

                currentStroke.getPoints().clear();
            }
            invalidate();
        }
        if (_strokeMode != StrokeMode.StrokeMode_Loop) {
            if (selectLoopView.getVisibility() == VISIBLE) {
                selectLoopView.reset();
                selectLoopView.setVisibility(INVISIBLE);

            }
        }


        strokeMode = _strokeMode;
    }

    public void setPenWidth(float penWidth) {
        // Changing the width also switches to Pen mode, but unlike setPenColor it posts no event.
        strokeMode = StrokeMode.StrokeMode_Pen;
        this.penWidth = penWidth;
    }

    public void createNewClip() {
        // Replaces this view's clip directly, without the cache rebuild that setClip does, then
        // queues a redraw.
        clip = new Clip(Global.getActiveClipManager().getClipGroup());
        postRedrawMessage();

    }


    public void duplicateSelectedElement() {
        // Only elements with a type above 2 are duplicated. The copy gets a fresh UUID, is added
        // to the clip and sent to the meeting, and then becomes the selection in place of the
        // original.
        if (selectedElement == null || selectedElement.getElementType() <= 2) {
            return;
        }
        Element copyCatElement = selectedElement.copyElement();
        copyCatElement.setId(UUID.randomUUID().toString());
        clip.addElement(copyCatElement);

        if (MeetingSessionManager.getInstance().isInMeeting()) {
            List<Element> addedList = new ArrayList<>();
            addedList.add(copyCatElement);
            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveElements(clip, addedList, null);
        }

        this.selectedElement.setSelected(false);
        this.selectedElement = copyCatElement;

        notifyClipChanged(clip);
        invalidate();
    }

    public boolean isPointInView(float localX, float localY, float slop) {
        // Bounds test in local coordinates widened by slop on each side: with width 100 and slop
        // 8, x passes from -8 up to but not including 108.
        return localX >= -slop && localY >= -slop
                && localX < ((this.getRight() - this.getLeft()) + slop)
                && localY < ((this.getBottom() - this.getTop()) + slop);
    }

    public void deleteSelectedElement() {
        // Removes the first element equal to the selection and records its id for the meeting. The
        // switch to Pen mode, the refresh and the remote call happen even when nothing was
        // removed, with empty lists in that case.
        List<Element> addedList = new ArrayList<>();
        List<String> removeList = new ArrayList<>();
        if (selectedElement != null) {
            for (int i = 0; i < clip.getElements().size(); i++) {
                if (clip.getElements().get(i).equals(selectedElement)) {
                    removeList.add(clip.getElements().get(i).getId());
                    clip.getElements().remove(i);
                    break;
                }
            }
        }
        strokeMode = StrokeMode.StrokeMode_Pen;
        notifyClipChanged(clip);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_ELEMENT));

        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveElements(clip, addedList, removeList);
        }
        invalidate();

    }

    public void postInvalidateMessage() {
        // Queues a plain invalidate, code 0, on redrawHandler.
        Message msg = new Message();
        msg.obj = "";
        msg.what = 0;
        redrawHandler.sendMessage(msg);
    }

    public void postRedrawMessage() {
        // Queues code 1, which pushes the clip to elementView and invalidates, or clears the
        // selection when the selected element is gone.
        Message msg = new Message();
        msg.obj = "";
        msg.what = 1;
        redrawHandler.sendMessage(msg);
    }

    public void rotateSelectedElement(float angle) {
        if (selectedElement == null) {
            return;
        }

        // The clip rotates the element, then the view, the navigation and, in a meeting, the
        // remote copy are refreshed.
        clip.rotateElement(selectedElement, angle);
        notifyClipChanged(clip);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_ELEMENT));
        if (MeetingSessionManager.getInstance().isInMeeting())
            ((RemoteClipManager) Global.getActiveClipManager()).transformElement(clip, selectedElement);
        invalidate();
    }

    public void selectElement(Element selectElement) {
        // Makes the element the only selected one, switches to Select mode, empties any half-drawn
        // stroke and queues a redraw.
        List<Element> list = clip.getElements();
        for (int i = list.size() - 1; i >= 0; i--) {
            Element element0 = list.get(i);
            element0.setSelected(false);
        }
        selectElement.setSelected(true);
        selectedElement = selectElement;
        strokeMode = StrokeMode.StrokeMode_Select;
        if (currentStroke != null) {
            currentStroke.getPoints().clear();
        }
        postRedrawMessage();
    }

    public void setPaintEnabled(boolean canpaint) {
        paintEnabled = canpaint;
    }

    public Rect getBitmapRect(Bitmap bitmap, float x, float y) {
        // Rectangle of the bitmap's size centred on (x, y), truncated to ints; the half sizes use
        // integer division. A 40 by 20 bitmap at (100.7, 50.2) gives left 80, top 40, right 120,
        // bottom 60.
        Rect rect = new Rect();
        float top = y - (bitmap.getHeight() / 2);
        float left = x - (bitmap.getWidth() / 2);
        rect.left = (int) left;
        rect.top = (int) top;
        rect.right = (int) (left + bitmap.getWidth());
        rect.bottom = (int) (top + bitmap.getHeight());

        return rect;
    }

    public void replaceTableCell(int rows, int cols) {
        // Only a TableElement can be resized. The new element from resizeTable replaces the old
        // one at the end of the element list, and the meeting is told to add the new one and
        // remove the old id; a null result leaves everything unchanged.
        if (!(selectedElement instanceof TableElement)) {
            return;
        }
        TableElement oldTable = (TableElement) selectedElement;
        Element newElement = oldTable.resizeTable(rows, cols);
        if (newElement != null) {
            clip.getElements().remove(selectedElement);
            clip.getElements().add(newElement);

            if (MeetingSessionManager.getInstance().isInMeeting()) {
                List<Element> elements0 = new ArrayList<>();
                List<String> elementIds0 = new ArrayList<>();
                elements0.add(newElement);
                elementIds0.add(selectedElement.getId());

                ((RemoteClipManager) Global.getActiveClipManager()).addRemoveElements(clip, elements0, elementIds0);
            }


            selectedElement = newElement;
            newElement.setSelected(true);
            notifyClipChanged(clip);
            invalidate();
        }
    }

    public Rect getRectFromArray(float[] dstArray, float centerX, float centerY) {
        // dstArray[0] is the width and dstArray[1] the height of a rectangle centred on the given
        // point, with coordinates truncated to ints.
        Rect rect = null;
        float top = centerY - (dstArray[1] / 2);
        float left = centerX - (dstArray[0] / 2);
        rect = new Rect((int) left, (int) top, (int) (left + dstArray[0]),
                (int) (top + dstArray[1]));

        return rect;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public String getQrResult() {
        // Returns an empty string without a selection, otherwise the element's cached QR text,
        // which is null if no decode has been stored.
        if (selectedElement == null) {
            return "";
        }

        return selectedElement.getQrResult();
    }

    public void setOnScaleRatioChangedListener(OnScaleRatioChangedListener listener) {
        scaleRatioListener = listener;
    }

    public void setSelectLoopView(SelectLoopView selectLoopView) {
        // Links both views, so the loop view can call back into this board.
        this.selectLoopView = selectLoopView;
        selectLoopView.setBoardView(this);
    }

    @Override
    protected void onDraw(Canvas canvas0) {


        // Drawing uses two paths. During a pan or zoom, an eraser drag or a whole-hand erase, the
        // half-drawn stroke is emptied and only strokes with a built path and more than one point
        // are drawn as paths, with single points as dots. Otherwise every stroke is drawn as its
        // path, or as a dot when it has one point.
        List<Stroke> myStrokes = clip.getStrokes();
        // The offscreen layer confines the CLEAR paint to the strokes, so erased areas show the
        // views underneath rather than black.
        if (eraserRects.size() > 0) {
            // Draw into an offscreen layer so the eraser paths only clear the strokes
            saveLayerId = canvas0.saveLayer(0, 0, Screen.screenWidth,
                    Screen.screenHeight, null, Canvas.ALL_SAVE_FLAG);
        }

        // Holds the stroke list's lock while drawing, the same lock the erase worker takes while
        // adding and removing strokes.
        synchronized (myStrokes) {
        if (singleTouchScaling || (strokeMode == StrokeMode.StrokeMode_Eraser && eraserPoints.size() > 0)
                || touchSize > 0) {

            if (currentStroke != null) {
                currentStroke.getPoints().clear();
            }
            for (int i = 0; i < myStrokes.size(); i++) {
                Stroke stroke0 = myStrokes.get(i);
                if (stroke0 == null) {
                    continue;
                }

                strokePaint.setColor(stroke0.getColor());
                strokePaint.setStrokeWidth(stroke0.getWidth());
                if (stroke0.isHasmPath()) {
                    strokePaint.setStyle(Paint.Style.STROKE);
                    if (stroke0.getPoints().size() > 1) {
                        canvas0.drawPath(stroke0.getmPath(), strokePaint);

                    }
                }

                // If there is only one point in the current Stroke, draw that point
                if (stroke0.getPoints().size() == 1) {
                    canvas0.drawPoint(stroke0.getPoints().get(0).getX(),
                            stroke0.getPoints().get(0).getY(), strokePaint);
                }
            }
            if (eraserRects.size() > 0) {
                for (int i = 0; i < eraserPaths.size(); i++) {
                    Path p = eraserPaths.get(i);
                    canvas0.drawPath(p, clearPaint);
                }
            }
        } else {
            // Draw each stroke as a path, or as a point when it has a single point
            for (Stroke stroke0 : myStrokes) {
                strokePaint.setColor(stroke0.getColor());
                strokePaint.setStrokeWidth(stroke0.getWidth());

                if (stroke0.getPoints().size() == 1) {
                    canvas0.drawPoint(stroke0.getPoints().get(0).getX(),
                            stroke0.getPoints().get(0).getY(), strokePaint);
                    continue;
                }
                canvas0.drawPath(stroke0.getmPath(), strokePaint);
            }
        }
        }
        if (eraserRects.size() > 0) {
            for (int i = 0; i < eraserPaths.size(); i++) {
                Path p = eraserPaths.get(i);
                canvas0.drawPath(p, clearPaint);
            }
        }
        // In Select mode with a selected element, the operate layout is moved to the element, and
        // a frame plus eight handle dots are drawn on the rect that elementView reports. In every
        // other mode the operate layout is hidden.
        if (strokeMode == StrokeMode.StrokeMode_Select
                && selectedElement != null) {

            if (selectedElement.isSelected()) {

                elementOperateLayout.updateElement(selectedElement);
               RectF r0 = elementView.getRect(selectedElement.getId());
				if (r0 == null) {
					r0 = new RectF();
				}
                canvas0.drawRect(r0, selectionPaint);
                canvas0.drawPoint(r0.left, r0.top, handlePaint);
                canvas0.drawPoint(r0.right, r0.top, handlePaint);
                // Bottom left
                canvas0.drawPoint(r0.left, r0.bottom, handlePaint);
                // Bottom right
                canvas0.drawPoint(r0.right, r0.bottom, handlePaint);
                // Top middle
                canvas0.drawPoint((r0.right + r0.left) / 2, r0.top,
                        handlePaint);
                // Bottom middle
                canvas0.drawPoint((r0.right + r0.left) / 2, r0.bottom, handlePaint);
                // Left middle
                canvas0.drawPoint(r0.left, (r0.top + r0.bottom) / 2,
                        handlePaint);
                // Right middle
                canvas0.drawPoint(r0.right, (r0.top + r0.bottom) / 2,
                        handlePaint);
            }
        } else {
            elementOperateLayout.hideAll();
        }
        // Draw the eraser brush while erasing
        if ((strokeMode == StrokeMode.StrokeMode_Eraser && eraserPoints.size() > 0)
                || touchSize > 0) {
            canvas0.drawBitmap(eraserBrush, eraserOffset.getX(),
                    eraserOffset.getY(), null);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // During a meeting without board permission every event is refused; a refused ACTION_DOWN
        // means the view gets no further events of that gesture.
        if (MeetingSessionManager.getInstance()
                .isInMeeting() && !Global.boardPermission.isPermissionOpen()) {
            return false;
        }
        // Reset the multi-touch points
        multiTouchPoints.clear();
        switch (event.getAction()) {

            // Lift-time bookkeeping: the pending long press is cancelled, a pan or zoom is sent to
            // the meeting and reset while the undo history is cleared, and a finished element move
            // is announced and sent.
            case MotionEvent.ACTION_UP:
                gestureState = PHASE_ONE;
                pressureHistory.clear();
                TimerTask longPressStrokeTask = this.longPressTask;
                if (longPressStrokeTask != null) {

                    longPressStrokeTask.cancel();
                }
                if (singleTouchScaling) {
                    Matrix matrix = clip.getSingleTouchMatrix();
                    if (MeetingSessionManager.getInstance().isInMeeting())
                        ((RemoteClipManager) Global.getActiveClipManager()).transformClipScale(matrix, clip.getScale());
                    singleTouchScaling = false;
                    clip.resetSingleTouchScale();
                    clip.clearUndoRedoOperation();
                }
                if (elementDragging) {
                    elementDragging = false;
                    EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_ELEMENT));
                    if (MeetingSessionManager.getInstance().isInMeeting())
                        ((RemoteClipManager) Global.getActiveClipManager()).transformElement(clip, selectedElement);
                }

                break;

        }
        if (multiTouchMode) {
            boardWriting.setPoints(multiTouchPoints);
        }

        // Select mode always goes to handleTouchGesture and consumes the event without reaching
        // the cleanup below. Loop mode shows the loop view and forwards the event to it; the other
        // modes choose a handler by gestureState.
        if (strokeMode == StrokeMode.StrokeMode_Select) {
            handleTouchGesture(event);
            return true;
        } else if (selectLoopView != null && strokeMode == StrokeMode.StrokeMode_Loop) {
            if (selectLoopView.getVisibility() != VISIBLE) {
                selectLoopView.setVisibility(VISIBLE);
            }
            forwardToLoopView(event);
            return true;
        } else {
            if (gestureState == PHASE_ONE) {
                if (handleTouchGesture(event)) {
                    return true;
                }
            } else if (gestureState == PHASE_THREE) {
                if (handleEraserTouch(event, touchInfo)) {
                    return true;
                }
            } else {
                if (handleTouchGesture(event)) {
                    return true;
                }
            }

        }


        // Final cleanup of a lift: the touch history is emptied, a running whole-hand erase is
        // committed, and the gesture flags are reset for the next touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchHistory.clear();
            if (this.touchSize > 0) {
                this.touchSize = 0;
                commitErase();
            }
            invalidate();
            gestureState = PHASE_ONE;
            selectTouchActive = false;
            deselectPending = false;
            touchSize = 0;
        }
        return true;
    }

    /**
     * Current tool. Select and Loop bypass the gesture-state routing in onTouchEvent, and Loop
     * forwards every event to selectLoopView.
     */
    public enum StrokeMode {

        StrokeMode_Pen,
        StrokeMode_Eraser,
        StrokeMode_Select,
        StrokeMode_Loop
    }

    /**
     * Callback type stored by setOnScaleRatioChangedListener.
     */
    public interface OnScaleRatioChangedListener {
        public void scaleRatioChanged(float value);
    }

    private boolean paintEnabled;

    public void refresh() {
        // Pushes the current clip to elementView again.
        notifyClipChanged(clip);
    }

    public void setIsMarkPen(boolean isMarkPen) {
        // Sets the alpha byte of the current pen colour to 0x80 for a marker or 0xff for a normal
        // pen: 0x80112233 becomes #ff112233 when the marker is turned off. Strings of other
        // lengths and parse errors leave the colour unchanged.
        markPenMode = isMarkPen;
        int penColor0 = this.penColor;
        try {
            String hex = Integer.toHexString(this.penColor);
            String newColor = null;
            if (!TextUtils.isEmpty(hex)) {
                if (hex.length() == 8) {
                    newColor = (isMarkPen ? "#80" : "#ff") + hex.substring(2);

                } else if (hex.length() == 6) {
                    newColor = (isMarkPen ? "#80" : "#ff") + hex;
                }
                if (!TextUtils.isEmpty(newColor)) {
                    penColor0 = Color.parseColor(newColor);
                }
            }
        } catch (Exception e) {

        }
        this.penColor = penColor0;

    }

    /**
     * Read by setPenColor, so a colour picked while the marker is on gets the half-opacity alpha.
     */
    private boolean markPenMode;

   /**
    * Long-press task of the current stroke; onTouchEvent cancels it on every ACTION_UP.
    */
   private TimerTask longPressTask;
    private  Element selectedElement;

    public void translateClip(float dx, float dy) {
        // Pans the active clip by a fixed offset, sends the resulting single-touch matrix to the
        // meeting, resets it and refreshes the navigation. The move uses the active clip from the
        // manager, while the matrix and scale are read from this.clip.
        Clip clip = Global.getActiveClipManager().getActiveClip();
        if (clip != null) {
            Matrix a = clip.moveV2(dx, dy);
            clip.moveElement(a, singleTouchScaling);
            applyMatrixToClip(a);
            notifyClipChanged(this.clip);

            Matrix matrix = this.clip.getSingleTouchMatrix();
            if (MeetingSessionManager.getInstance().isInMeeting())
                ((RemoteClipManager) Global.getActiveClipManager()).transformClipScale(matrix, this.clip.getScale());
            this.clip.resetSingleTouchScale();
            invalidate();
            clip.resetNavigationRect();
            EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.REFRESH_NAVIGATION));
        }
    }

    public Rect copyRect(Rect rect) {
        // Copies the four bounds into a new Rect, so the rectangle kept by the polygon is never
        // the same object as the one kept in eraserRects.
        Rect rect1 = new Rect();
        rect1.bottom = rect.bottom;
        rect1.top = rect.top;
        rect1.left = rect.left;
        rect1.right = rect.right;
        return rect1;
    }
}
