/*
 * Lets the user draw a freehand loop over the active clip, select the strokes inside it, then drag
 * and pinch-scale them as one group. handleTouch routes each event by selectState. In STATE_DRAW,
 * handleDrawTouch records points and builds loopPath, and on lift finishLoopSelection fills the
 * stroke lists and renders the selection into cacheBitmap before switching to STATE_TRANSFORM. In
 * that state handleTransformTouch feeds the two gesture listeners, which update scale and
 * translateX/Y; onDraw draws the bitmap through transformMatrix, and on lift applyLoopTransform
 * writes that matrix into the stroke points, the clip, the undo history and the loop outline. A
 * press outside the loop starts a new loop.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import com.drarerex.ralsalio.board.BoardView;
import com.drarerex.ralsalio.detector.MoveGestureDetector;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.eventbus.uievent.ChangeStrokeModeUIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Stroke;
import com.drarerex.ralsalio.model.bean.ext.CurveUtil;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class SelectLoopView extends View {
    private static final String TAG = SelectLoopView.class.getSimpleName();

    /**
     * Selects which handler handleTouch and onDraw use; starts in STATE_DRAW so the first touch
     * begins a loop.
     */
    private int selectState = STATE_DRAW;
    private static final int STATE_NONE = 3;//刚绘制完，等待选择模式
    private static final int STATE_DRAW = 2;//正在绘制选择框
    private static final int STATE_TRANSFORM = 1;//移动
    private static final int MODE_SCALE = 1;
    private static final int MODE_MOVE = 2;
    private static final int MODE_SCALE_AND_MOVE = 0;
    private Paint shadePaint;
    private Paint loopStrokePaint;
    private Paint selectedStrokePaint;
    /**
     * Raw points of the loop being drawn, one per event including DOWN and UP; finishLoopSelection
     * copies them into loopPoints and clears them.
     */
    private List<GPoint> touchPoints = new ArrayList<>();
    private List<GPoint> loopPoints = new ArrayList<>();
    /**
     * Loop points kept after the selection is made, so applyLoopTransform can move and rebuild
     * loopPath after each gesture.
     */
    private List<GPoint> drawnPoints = new ArrayList<>();
    private List<Path> unusedPaths = new ArrayList<>();
    private List<Stroke> selectedStrokes = new ArrayList<>();
    /**
     * Clones of the selected strokes taken just before a transform is applied; they serve as the
     * "before" side of the undo entry and identify the entries to remove.
     */
    private List<Stroke> movedStrokes = new ArrayList<>();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Gesture state: translateX/Y is where the screen centre is placed and scale is the zoom; both
     * are turned into transformMatrix on each touch.
     */
    private float scale = 1.0f;
    private float translateX = 0;
    private float translateY = 0;
    private boolean touching;
    private int touchMode = MODE_SCALE_AND_MOVE;
    private Path loopPath = new Path();
    private Region loopRegion = new Region();
    private RectF loopBounds = new RectF();
    private Matrix transformMatrix = new Matrix();
    private float[] matrixValues = new float[9];
    private ScaleGestureDetector scaleDetector;
    private MoveGestureDetector moveDetector;
    private BoardView boardView;
    private boolean inSelection;
    private boolean atScaleLimit;
    private ArrayList<Stroke> undoStrokesA = new ArrayList<>();
    private List<Stroke> undoStrokesB = new ArrayList<>();
    private List<Stroke> undoStrokesC = new ArrayList<>();
    /**
     * Scale and offset last baked into drawnPoints, so the next transform can first undo it and
     * map from the loop's original coordinates.
     */
    private com.drarerex.ralsalio.model.bean.Matrix strokeMatrix = new com.drarerex.ralsalio.model.bean.Matrix();
    /**
     * Filled by the loop calculator alongside selectedStrokes, and added to the clip only on the
     * next press inside the loop, while hasPendingChange is set.
     */
    List<Stroke> replacedStrokes = new CopyOnWriteArrayList<>();
    List<Stroke> newStrokes = new CopyOnWriteArrayList<>();
    private boolean hasPendingChange;
    /**
     * On-screen bounds of the loop, recomputed on each MOVE; loopBoundsCopy keeps the bounds at
     * selection time as the base for that computation.
     */
    private RectF loopBoundsF = new RectF();
    private RectF loopBoundsCopy = new RectF();
    private Paint clearPaint;
    private int displayHeight;
    private int displayWidth;
    private float screenWidthF;
    private float screenHeightF;
    /**
     * Pointer that started the current loop; handleDrawTouch only reads this pointer's
     * coordinates.
     */
    private int pointerId;
    private float lastY;
    private float lastX;
    private MotionEvent lastEvent;
    private OnSelectTouchCallback selectTouchCallback;

    public SelectLoopView(Context context) {
        super(context, null);
        clearPaint = new Paint();
        initPaints(context);
    }

    public SelectLoopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        clearPaint = new Paint();
        initPaints(context);
    }

    /**
     * 清空canvas
     * @param canvas
     */
    private void clearCanvas(Canvas canvas){
        if(null == canvas){
            return;
        }
        // CLEAR mode writes zero into every pixel, alpha included, so drawPaint wipes the cached
        // bitmap to transparent instead of painting a colour.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(clearPaint);
    }

    private void finishLoopSelection() {
        // Turns the finished loop into a selection; if nothing usable comes out, the loop is
        // dropped and the view stays in STATE_DRAW.
        Clip clip = Global.getActiveClipManager().getActiveClip();
        replacedStrokes.clear();
        newStrokes.clear();
        selectedStrokes.clear();
        loopPoints.clear();
        // Copied so the calculator works on a list that stays intact after touchPoints is cleared
        // below.
        loopPoints.addAll(touchPoints);
        if (loopPoints.size() == 0) {
            loopPath.reset();
            invalidate();
            return;
        }
        try {
            // The three lists cleared above are passed in and filled by the calculator;
            // selectedStrokes is what gets moved, and the other two are committed on the next
            // grab.
            CurveUtil.getSelectLoopExQbCalculator().cutStrokesInternal(loopPoints, clip.getStrokes(), true, replacedStrokes, newStrokes, selectedStrokes);
        } catch (NullPointerException | IndexOutOfBoundsException | ConcurrentModificationException e) {
            // Drops the loop and its points so the next press starts from an empty state.
            e.printStackTrace();
            loopPath.reset();
            drawnPoints.clear();
            touchPoints.clear();
            invalidate();
            return;
        }
        //当用选择框选择的时候，选择框里面没有选择的时，取消选择操作
        if(selectedStrokes.size() == 0){
            loopPath.reset();
            invalidate();
            touchPoints.clear();
            return;
        }

        loopPath.computeBounds(loopBoundsF, true);

        // Field-by-field copy keeps loopBoundsCopy as a separate base; loopBoundsF is overwritten
        // on each MOVE.
        loopBoundsCopy.left = loopBoundsF.left;
        loopBoundsCopy.top = loopBoundsF.top;
        loopBoundsCopy.right = loopBoundsF.right;
        loopBoundsCopy.bottom = loopBoundsF.bottom;
        // Defers adding newStrokes and removing replacedStrokes from the clip until the user first
        // presses inside the loop.
        hasPendingChange = true;

        // perform initial move-loop drawing
        for (Stroke stroke : selectedStrokes) {
            // Fresh ids let later id matching tell these strokes apart from the clip entries they
            // came from.
            stroke.setId(UUID.randomUUID().toString());
            stroke.setPath();
        }
        // cacheCanvas is created in the first onDraw, so before that the selection is not rendered
        // into the bitmap.
        if (cacheCanvas != null) {
            for (Stroke stroke : selectedStrokes) {
                selectedStrokePaint.setColor(stroke.getColor());
                selectedStrokePaint.setStrokeWidth(stroke.getWidth());
                cacheCanvas.drawPath(stroke.getmPath(), selectedStrokePaint);
            }
            cacheCanvas.drawPath(loopPath, shadePaint);
            cacheCanvas.drawPath(loopPath, loopStrokePaint);
        }

        // From now on, touches go to handleTransformTouch and onDraw shows the bitmap.
        selectState = STATE_TRANSFORM;
        touchPoints.clear();
    }

    /**
     * 完成变换操作
     * @param clip
     * @param matrix
     */
    private void applyLoopTransform(Clip clip, com.drarerex.ralsalio.model.bean.Matrix matrix) {
        // transformMatrix is built only from postScale and postTranslate, so entries 0 and 4 are
        // the x and y scale and 2 and 5 the translation; no other entry is read.
        transformMatrix.getValues(matrixValues);
        float m00 = matrixValues[0];
        float m11 = matrixValues[4];
        float dx = matrixValues[2];
        float dy = matrixValues[5];

        // keep copies of the selection before transforming it
        movedStrokes.clear();
        // Each point is mapped back through the stroke's previous loop matrix, then forward
        // through the current one. With previous m11 2 and offsetX 100, x 300 becomes 100; with
        // scale 1.5 and dx 20 it ends at 170.
        for (Stroke stroke : selectedStrokes) {
            Stroke newStroke = stroke.clone();
            newStroke.setSelectLoopMatrix(stroke.getSelectLoopMatrix());
            movedStrokes.add(newStroke);
            com.drarerex.ralsalio.model.bean.Matrix lastMatrix = stroke.getSelectLoopMatrix();
            for (GPoint point : stroke.getPoints()) {
                float x = point.getX();
                float y = point.getY();
                float newX = (x - lastMatrix.offsetX) / lastMatrix.m11;
                float newY = (y - lastMatrix.offsetY) / lastMatrix.m22;
                x = newX * m00 + dx;
                y = newY * m11 + dy;
                point.setX(x);
                point.setY(y);
            }
            // Stores the applied values so the next gesture starts again from the same base
            // coordinates instead of compounding transforms.
            lastMatrix.m11 = m00;
            lastMatrix.m22 = m11;
            lastMatrix.offsetX = dx;
            lastMatrix.offsetY = dy;
            stroke.setSelectLoopMatrix(lastMatrix);
        }
        // The moved strokes get new ids before being added to the clip, so the removal below,
        // which matches the ids of the clones made earlier, takes out only the old entries.
        for (Stroke stroke : selectedStrokes) {
            stroke.setId(UUID.randomUUID().toString());
            stroke.setPath();
            stroke.drawPathByMatrix(matrix);
            clip.addStroke(stroke);
        }

        // delete selected strokes from clip
        for (int j = clip.getStrokes().size() - 1; j >= 0; j--) {
            for (int i = 0; i < movedStrokes.size(); i++) {
                if (clip.getStrokes().get(j).getId().equals(movedStrokes.get(i).getId())) {
                    clip.getStrokes().remove(j);
                    break;
                }
            }
        }
        // Fresh lists for each undo entry: C holds copies of the strokes after this move, and B
        // the copies taken before it.
        undoStrokesB = new ArrayList<>();
        undoStrokesC = new ArrayList<>();
        addSelectedCopies(undoStrokesC);
        undoStrokesB.addAll(movedStrokes);

        clip.addUndoOperation(undoStrokesC, undoStrokesB);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.REFRESH_NAVIGATION_STROKE));
        // In a meeting, the same swap of old strokes for moved ones is sent through the remote
        // clip manager.
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveStrokes(clip, selectedStrokes, movedStrokes);
        }

        // rebuild the loop path from the transformed points
        loopPath.reset();
        // Moves the loop outline with the same undo-then-apply mapping as the strokes, but with
        // strokeMatrix, and rebuilds it with the midpoint quadTo smoothing used while drawing.
        for (int i = 0; i < drawnPoints.size(); i++) {
            GPoint point = drawnPoints.get(i);
            float x = point.getX();
            float y = point.getY();
            float newX = (x - strokeMatrix.offsetX) / strokeMatrix.m11;
            float newY = (y - strokeMatrix.offsetY) / strokeMatrix.m22;
            x = newX * matrixValues[0] + matrixValues[2];
            y = newY * matrixValues[4] + matrixValues[5];
            point.setX(x);
            point.setY(y);
            if (i == 0) {
                loopPath.moveTo(x, y);
            } else {
                GPoint lastPoint = drawnPoints.get(i - 1);
                loopPath.quadTo(lastPoint.getX(), lastPoint.getY(), (x + lastPoint.getX()) / 2, (y + lastPoint.getY()) / 2);
            }
        }
        strokeMatrix.m11 = matrixValues[0];
        strokeMatrix.m22 = matrixValues[4];
        strokeMatrix.offsetX = matrixValues[2];
        strokeMatrix.offsetY = matrixValues[5];
        loopPath.close();
        boardView.invalidate();
        invalidate();
    }

    /** Adds a copy of each selected stroke, so a later move leaves the undo entry as it is. */
    private void addSelectedCopies(List<Stroke> undoStrokes) {
        for (Stroke stroke : selectedStrokes) {
            Stroke undoStroke = stroke.clone();
            undoStroke.setSelectLoopMatrix(stroke.getSelectLoopMatrix());
            undoStrokes.add(undoStroke);
        }
    }

    /**
     * 处理选择框变换
     * @param event
     */
    private void handleTransformTouch(MotionEvent event) {
        // Reads the active clip first; with no clip, the event is ignored.
        int action = event.getAction();
        Clip clip = Global.getActiveClipManager().getActiveClip();
        if (clip == null) {
            return;
        }
        com.drarerex.ralsalio.model.bean.Matrix matrix = clip.getMatrix();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = false;
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU, Integer.valueOf(-1)));
                // Builds a region from the loop path, clipped to its bounds, to test whether the
                // press lands inside the selection.
                loopPath.computeBounds(loopBounds, true);
                loopRegion.setPath(loopPath, new Region((int) loopBounds.left,
                        (int) loopBounds.top, (int) loopBounds.right, (int) loopBounds.bottom));
                inSelection = loopRegion.contains((int) event.getX(), (int) event.getY());

                // start new select
                if (!inSelection) {
                    // A copy of the event is replayed into handleDrawTouch as the DOWN of a new
                    // loop, because selectState is switched to STATE_DRAW here and later events
                    // reach that handler through handleTouch.
                    lastEvent = MotionEvent.obtain(event);
                    drawnPoints.clear();
                    loopPath.reset();
                    loopPath.moveTo(event.getX(), event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    selectState = STATE_DRAW;
                    selectedStrokes.clear();
                    touchPoints.clear();
                    transformMatrix.reset();
                    resetTransform();
                    //清空canvas
                    clearCanvas(cacheCanvas);
                    invalidate();
                    handleDrawTouch(lastEvent);
                } else {
                    // The press is inside the loop: both detectors get the DOWN so they start
                    // tracking the gesture.
                    Global.meetingActive = true;
                    scaleDetector.onTouchEvent(event);
                    moveDetector.onTouchEvent(event);
                    float halfWidth = screenWidthF * scale / 2;
                    float halfHeight = screenHeightF * scale / 2;

                    // save strokes from last move
                    if (hasPendingChange) {
                        // apply latest clip matrix to new strokes
                        for (int i = 0; i < newStrokes.size(); i++) {
                            Stroke stroke = newStrokes.get(i);
                            stroke.drawPathByMatrix(matrix);
                            clip.getStrokes().add(stroke);
                        }

                        // delete replaced strokes from clip
                        for (int j = clip.getStrokes().size() - 1; j >= 0; j--) {
                            for (int i = 0; i < replacedStrokes.size(); i++) {
                                if (clip.getStrokes().get(j).getId().equals(replacedStrokes.get(i).getId())) {
                                    clip.getStrokes().remove(j);
                                    break;
                                }
                            }
                        }

                        undoStrokesB = new ArrayList<>();
                        undoStrokesC = new ArrayList<>();
                        undoStrokesB.addAll(replacedStrokes);
                        undoStrokesC.addAll(newStrokes);
                        // Undo entry: C holds the new pieces plus copies of the selection, and B
                        // the strokes they replaced; undoStrokesA gathers the strokes that are now
                        // current, for the meeting sync.
                        addSelectedCopies(undoStrokesC);

                        clip.addUndoOperation(undoStrokesC, undoStrokesB);

                        hasPendingChange = false;
                        undoStrokesA.clear();
                        undoStrokesA.addAll(newStrokes);
                        undoStrokesA.addAll(selectedStrokes);

                        if (MeetingSessionManager.getInstance().isInMeeting()) {
                            ((RemoteClipManager) Global.getActiveClipManager()).addRemoveStrokes(clip, undoStrokesA, replacedStrokes);
                        }
                    }

                    // delete selected strokes from clip
                    for (int j = clip.getStrokes().size() - 1; j >= 0; j--) {
                        for (int i = 0; i < selectedStrokes.size(); i++) {
                            if (clip.getStrokes().get(j).getId().equals(selectedStrokes.get(i).getId())) {
                                clip.getStrokes().remove(j);
                                break;
                            }
                        }
                    }

                    touching = true;
                    boardView.invalidate();
                    // Rebuilds the matrix from the current gesture state so the bitmap starts
                    // where the last gesture left it.
                    transformMatrix.reset();
                    transformMatrix.postScale(scale, scale);
                    transformMatrix.postTranslate(translateX - halfWidth, translateY - halfHeight);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                switch (touchMode) {
                    case MODE_SCALE:
                        scaleDetector.onTouchEvent(event);
                        moveDetector.onTouchEvent(event);
                        break;
                    case MODE_MOVE:
                        scaleDetector.onTouchEvent(event);
                        moveDetector.onTouchEvent(event);
                        break;
                    case MODE_SCALE_AND_MOVE:
                        scaleDetector.onTouchEvent(event);
                        moveDetector.onTouchEvent(event);
                        break;
                }

                // limit matrix extension
                if (loopBoundsF.left <= 0f || loopBoundsF.right >= Screen.screenWidth || loopBoundsF.top <= 0f || loopBoundsF.bottom >= Screen.screenHeight) {
                    atScaleLimit = true;
                } else {
                    atScaleLimit = false;
                }
                // update new matrix
                float halfWidth = screenWidthF * scale / 2;
                float halfHeight = screenHeightF * scale / 2;
                transformMatrix.reset();
                transformMatrix.postScale(scale, scale);
                transformMatrix.postTranslate(translateX - halfWidth, translateY - halfHeight);
                transformMatrix.getValues(matrixValues);
                // Projects the stored loop bounds through the new matrix. With left 100, scale 1.5
                // and translation −270, left becomes −120, so moveX is 120.
                loopBoundsF.left = loopBoundsCopy.left * matrixValues[0] + matrixValues[2];
                loopBoundsF.right = loopBoundsCopy.right * matrixValues[0] + matrixValues[2];
                loopBoundsF.top = loopBoundsCopy.top * matrixValues[4] + matrixValues[5];
                loopBoundsF.bottom = loopBoundsCopy.bottom * matrixValues[4] + matrixValues[5];
                // Pushes the bitmap back so the loop stays on screen; per axis only one side is
                // corrected, and the left or top side is checked first.
                if (loopBoundsF.left < 0 || loopBoundsF.right > Screen.screenWidth || loopBoundsF.top < 0 || loopBoundsF.bottom > Screen.screenHeight) {
                    float moveX = 0, moveY = 0;
                    if (loopBoundsF.left < 0) {
                        moveX = -loopBoundsF.left;
                        loopBoundsF.left = 0;
                        loopBoundsF.right += moveX;
                    } else if (loopBoundsF.right > Screen.screenWidth) {
                        moveX = Screen.screenWidth - loopBoundsF.right;
                        loopBoundsF.right = Screen.screenWidth;
                        loopBoundsF.left += moveX;
                    }
                    if (loopBoundsF.top < 0) {
                        moveY = -loopBoundsF.top;
                        loopBoundsF.top = 0;
                        loopBoundsF.bottom += moveY;
                    } else if (loopBoundsF.bottom > Screen.screenHeight) {
                        moveY = Screen.screenHeight - loopBoundsF.bottom;
                        loopBoundsF.bottom = Screen.screenHeight;
                        loopBoundsF.top += moveY;
                    }
                    transformMatrix.postTranslate(moveX, moveY);
                }

                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lets the detectors finish the gesture, then bakes the matrix into the strokes
                // and the loop.
                touching = false;
                scaleDetector.onTouchEvent(event);
                moveDetector.onTouchEvent(event);
                applyLoopTransform(clip, matrix);
                touchMode = MODE_SCALE_AND_MOVE;

        }
    }

    /**
     * 处理绘制框操作
     * @param event
     */
    private void handleDrawTouch(MotionEvent event) {
        // Drawing a loop with no active clip creates one, makes it active and announces it; in a
        // meeting, the remote side is also told to create the clip and switch to it.
        if (Global.getActiveClipManager().getActiveClip() == null) {
            Clip clip = new Clip(Global.getActiveClipManager().getClipGroup());
            Global.getActiveClipManager().addClipLimited(clip);
            Global.getActiveClipManager().setActiveClipId(clip.getId());
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
            EventBus.getDefault().post(new ChangeStrokeModeUIEvent(BoardView.StrokeMode.StrokeMode_Loop));
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
            }
        }

        int action = event.getAction();

        // Only the DOWN records the pointer; later events follow that pointer even if other
        // fingers touch the screen.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pointerId = event.getPointerId(0);
        }

        if (pointerId == -1) {
            return;
        }

        // If the tracked pointer is not in this event, only an UP still closes and finishes the
        // loop; any other such event is dropped.
        int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex == -1) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                loopPath.close();
                invalidate();
                finishLoopSelection();
            }
            return;
        }

        float x = event.getX(pointerIndex);
        float y = event.getY(pointerIndex);

        // Every event adds to touchPoints, including DOWN and UP, while drawnPoints receives only
        // DOWN and MOVE points.
        GPoint point = new GPoint();
        point.setX(x);
        point.setY(y);
        touchPoints.add(point);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU, Integer.valueOf(-1)));
                unusedPaths.clear();
                drawnPoints.clear();
                // A new loop starts with no baked transform, so strokeMatrix goes back to
                // identity.
                strokeMatrix.reset();
                loopPath.reset();
                loopPath.moveTo(x, y);
                drawnPoints.add(new GPoint(x, y));
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The last point is the control point and the midpoint is the end point, which
                // smooths the curve; from (10,10) to (20,30) the segment ends at (15,20).
                loopPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                drawnPoints.add(new GPoint(x, y));
                lastX = x;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                loopPath.close();
                invalidate();
                finishLoopSelection();
        }
    }

    /**
     * 初始化画笔
     * @param context
     */
    private void initPaints(Context context) {
        // Cache sized to Screen's dimensions; ARGB_4444 stores 16 bits per pixel, with 4 bits per
        // channel.
        cacheBitmap = Bitmap.createBitmap(Screen.screenWidth, Screen.screenHeight, Bitmap.Config.ARGB_4444);

        scaleDetector = new ScaleGestureDetector(getContext().getApplicationContext(), new ScaleListener());
        moveDetector = new MoveGestureDetector(getContext().getApplicationContext(), new MoveListener());

        loopStrokePaint = new Paint();
        loopStrokePaint.setStyle(Paint.Style.STROKE);
        loopStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        loopStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        loopStrokePaint.setAntiAlias(true);
        loopStrokePaint.setStrokeWidth(3.0f);
        int blue = context.getResources().getColor(R.color.select_loop_point);
        int shade = context.getResources().getColor(R.color.select_loop_shade);
        loopStrokePaint.setColor(blue);
        // Dash pattern of 3 pixels drawn and 9 pixels skipped for the loop outline.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{3, 9}, 0);
        loopStrokePaint.setPathEffect(pathEffect);

        shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setAntiAlias(true);
        shadePaint.setColor(shade);

        selectedStrokePaint = new Paint();
        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        selectedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        selectedStrokePaint.setAntiAlias(true);
        selectedStrokePaint.setStrokeWidth(5.0f);
        selectedStrokePaint.setColor(Color.RED);

        // The gesture origin starts at the display centre, which together with the half-size
        // offset makes the matrix the identity at scale 1.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        screenWidthF = displayWidth;
        screenHeightF = displayHeight;
        translateX = displayWidth / 2.0f;
        translateY = displayHeight / 2.0f;
        scale = 1.0f;
    }

    /**
     * 创建画缓存的canvas
     */
    private void createCacheCanvas(){
        // Called from onDraw the first time the view draws; until then cacheCanvas is null.
        cacheCanvas = new Canvas(cacheBitmap);
    }

    /**
     * 重置位移距离
     */
    private void resetTransform() {
        translateX = displayWidth / 2.0f;
        translateY = displayHeight / 2.0f;
        scale = 1.0f;
    }

    public int getSelectState() {
        return selectState;
    }

    /**
     * 重置选择框操作
     */
    public void reset() {
        // Clears the loop and the transform, but unlike cancelSelection it does not apply a
        // gesture in progress or clear selectedStrokes and touchPoints.
        Global.meetingActive = false;
        drawnPoints.clear();
        strokeMatrix.reset();
        loopPath.reset();
        clearCanvas(cacheCanvas);
        selectState = STATE_DRAW;
        transformMatrix.reset();
        resetTransform();
        invalidate();
    }

    public void handleTouch(MotionEvent event) {
        // Makes the view visible before handling a touch, so the loop it draws can be seen.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }

        switch (selectState){
            case STATE_DRAW:
                handleDrawTouch(event);
                break;

            case STATE_TRANSFORM:
                handleTransformTouch(event);
                break;

            // In this state a touch only notifies the callback.
            case STATE_NONE:
                //点击事件回调
                if(null != selectTouchCallback){
                    selectTouchCallback.onSelectCancel();
                }
                break;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cacheCanvas == null) {
            createCacheCanvas();
        }
        switch (selectState){
            case STATE_DRAW:
                // While drawing, only the live loop outline is painted.
                canvas.drawPath(loopPath, loopStrokePaint);
                break;
            case STATE_TRANSFORM:
                // While transforming, the cached selection is drawn through the gesture matrix, so
                // the strokes are not redrawn on each frame.
                canvas.drawBitmap(cacheBitmap, transformMatrix, null);
                break;
            case STATE_NONE:
                break;
        }
    }

    /**
     * 取消选择框操作
     */
    public void cancelSelection() {
        // apply matrix last transform before cancel
        if (touching) {
            Clip clip = Global.getActiveClipManager().getActiveClip();
            applyLoopTransform(clip, clip.getMatrix());
            touchMode = MODE_SCALE_AND_MOVE;
            touching = false;
        }
        touchMode = MODE_SCALE_AND_MOVE;
        loopPath.reset();
        drawnPoints.clear();
        selectState = STATE_DRAW;

        selectedStrokes.clear();
        touchPoints.clear();
        transformMatrix.reset();
        resetTransform();
        //清空canvas
        clearCanvas(cacheCanvas);
        invalidate();
        Global.meetingActive = false;
    }

    /**
     * 设置白板View
     * @param boardView
     */
    public void setBoardView(BoardView boardView) {
        this.boardView = boardView;
    }

    public void setSelectTouchCallback(OnSelectTouchCallback selectTouchCallback) {
        this.selectTouchCallback = selectTouchCallback;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // At the screen-edge limit a factor of 1 or more is ignored, so only shrinking works;
            // otherwise scale is clamped to 0.1–3, e.g. 2.8 × 1.2 = 3.36 gives 3.0.
            float step = scale * detector.getScaleFactor();
            if (atScaleLimit && step >= scale) {
                return true;
            }
            scale *= detector.getScaleFactor();
            scale = Math.max(0.1f, Math.min(scale, 3.0f));
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = MODE_SCALE;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {

        boolean moved;

        @Override
        public boolean onMoveBegin(MoveGestureDetector detector) {
            touchMode = MODE_MOVE;
            moved = true;
            return super.onMoveBegin(detector);
        }

        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds each finger delta to the centre position that handleTransformTouch turns into
            // the matrix translation.
            PointF d = detector.getDelta();
            translateX += d.x;
            translateY += d.y;
            return true;
        }

        @Override
        public void onMoveEnd(MoveGestureDetector detector) {
            super.onMoveEnd(detector);
        }
    }

    /**
     * Callbacks the host can register for selection events; handleTouch calls onSelectCancel for
     * touches in STATE_NONE.
     */
    public interface OnSelectTouchCallback {
        void onSelectStart();
        void onSelectEnd();
        void onSelectMove();
        void onSelectCancel();
    }
}
