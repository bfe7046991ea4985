/*
 * Holds one whiteboard page: its pen strokes, its image and shape elements, and the transform
 * state built up by pan and pinch gestures. moveV2 and scaleV2 write the latest step into the
 * shared delta matrix mNewMatrix and add it into the running matrix; setAllStrokesPath then
 * applies that step to stroke paths and element frames. Edits call dataChanged, which drops the
 * cached thumbnail and moves the modification time forward. Stroke edits are recorded as reversed
 * operations on small undo and redo stacks, and each change posts a ClipUndoRedoEvent. Pages
 * convert to and from the datalayer ClipData and IsdClip forms, and reloading from ClipData starts
 * a background pass that replaces image elements with locally cached or downloaded files.
 */
package com.drarerex.ralsalio.model.bean;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.clipevent.ClipUndoRedoEvent;
import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.GStroke;
import com.drarerex.ralsalio.model.shape.element.ElementFactory;
import com.drarerex.ralsalio.network.Network;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.lorrito.datalayer.isd.format.IsdClip;
import com.lorrito.datalayer.share.ClipData;
import com.lorrito.datalayer.share.ClipDataShell;
import com.lorrito.datalayer.share.Guid;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * 单页，存储单页绘图的类
 *
 */

public class Clip {

    /**
     * coverFromClip copies these three file fields as a group; clone does not copy them.
     */
    public String uploadFileId;
    public String convertFileImageUrl;
    public String convertFilePath;

    public int syncDataCount;

    public boolean hasSynchronized = false; /*是否在云端创建了记录*/
    public boolean hasImageSynchronized = true; /*是否元素数据已经同步到本地*/

    public boolean isSend = true;//是否为有效页

    public boolean isFilling = false;  /*此页是否被填充数据*/

    public boolean isConvertImageDownloaded = false; //如果是文件中转页，记录影像文件是否已下载

    public boolean isCover = false;

    /*是否是准备好的页*/
    public boolean isPrepared = true;

    /**
     * Copy-on-write list: every for-each loop here walks a snapshot, so adding or removing during
     * a loop does not disturb it. reloadData replaces this list object, so a reference taken
     * earlier from getStrokes stops tracking the page.
     */
    private CopyOnWriteArrayList<Stroke> strokes = new CopyOnWriteArrayList<>();
    /**
     * Running page transform: moveV2 adds each pan offset, and scaleV2 adds scale deltas to
     * m11/m22 (pinning them at the limits) plus the zoom offsets. getIsdClip saves it.
     */
    private Matrix matrix = new Matrix();
    private Integer backgroundType = 0;

    private CopyOnWriteArrayList<Element> elements = new CopyOnWriteArrayList<>();
    /**
     * Holds reversed operations, newest last, so applying the last entry undoes the latest edit;
     * addUndoOperation keeps at most 10 entries.
     */
    private List<StrokeOperation> undoOperations = new ArrayList<>();
    private List<StrokeOperation> redoOperations = new ArrayList<>();

    //影像原文件的地址
    private String sourceElementUrl;

    private ClipGroup belongClipGroup;

    private String id;
    private String length;

    /**
     * Advanced by dataChanged and compared against thumbGeneratedDate and caller timestamps to
     * decide whether content changed.
     */
    private Date lastUpdateDate = new Date();
    private Date thumbGeneratedDate;

    /**
     * 笔迹和元素变换后的副本
     */
    private List<Stroke> mTranStrokes = new CopyOnWriteArrayList<>();
    private List<Element> mTransElements = new CopyOnWriteArrayList<>();


    /**
     * Cached result of getThumbBitmap, cleared by dataChanged so the next request redraws it.
     */
    private Bitmap thumbBitmap;

    /**
     * 定位矩形上的点
     */
    private NavigationRectPoints mNavigationRectPoints = new NavigationRectPoints();


    /**定位点校正点*/
    private Point mNavigationRectRectificationPoint = new Point(0f,0f);

    /*元素是否被线程填充，只需要填充一次的标志*/
    private AtomicBoolean isElementSync = new AtomicBoolean(false);

    /**
     * State of the element image sync started by syncElementData; mSubscription is used to pull
     * elements one at a time.
     */
    private Subscriber<Element> mElementSubscriber;
    private Flowable<Element> mElementFlowable;
    private Subscription mSubscription;

    /**
     * 最近一次移动或缩放的增量矩阵
     */
    private Matrix mNewMatrix = new Matrix();
    /**最大缩放比（相对于1.0）*/
    private static final float MAX_SCALE_PARAMS = 3.0f;
    /**最小缩放比（相对于1.0）*/
    private static final float MIN_SCALE_PARAMS = 0.3f;
    /**当前页缩放比例*/
    private float mLimitScaleX = 1f;
    /**Y轴缩放比例*/
    private float mLimitScaleY = 1f;
    /**
     * Set by moves and scales and cleared by refreshMinClipRectF; while true, getMinClipRectF
     * recomputes bounds and getThumbBitmap redraws.
     */
    private boolean mIsMinClipChanged = true;
    /**
     * 当前页单点触摸校正矩阵
     */
    private Matrix mSingleTouchMatrix = new Matrix();

    /**
     * 存储当前页点放大比例的记录点
     */
    private Point mRecordPoint1 = new Point(1f, 1f, 0);
    /**
     * The two record points start at (1,1) and (2,2) and are moved by transformRecordPoint, so the
     * gap between them gives the accumulated scale and the first point gives the offset.
     */
    private Point mRecordPoint2 = new Point(2f, 2f, 0);
    /**
     * 记录矩阵X轴的限制比例
     */
    private float mLimitPointX = 1f;

    /**
     *记录矩阵校正后的矩阵
     */
    private Matrix mRemoteConvertTo100Matrix = new Matrix();

    /**
     * 最小内容矩阵
     */
    private RectF mMinClipRectF = new RectF(0, 0, 0, 0);

    /**
     * 用来记录最大导航矩阵的临时导航矩阵
     */
    private RectF mNavigationRectF = new RectF();
    /**
     * Scratch rectangle for stroke path bounds; like mNavigationRectF it is reused on every call
     * instead of allocated.
     */
    private RectF preRectF = new RectF();

    /**
     * 一倍内容区域右上角的点
     * 起始点位 右上角点的最小值
     */
    private Point mMaxNavigationPoint = new Point(Screen.screenWidth, 0);
    /**
     * 一倍区域内容左下角的点
     * 起始点位 左下角点的最大值
     */
    private Point mMaxNavigationPoint2 = new Point(0, Screen.screenHeight);

    /**
     * 远端矩阵转换到1.0倍的矩阵
     */
	private android.graphics.Matrix convertTo100Matrix = new android.graphics.Matrix();

    /**
     * Reused buffer for reading the nine entries of convertTo100Matrix.
     */
    private float[] values = new float[9];


    /**
     * Recovers the accumulated scale and offset from the record points. Starting at (1,1),(2,2) it
     * yields identity. After transformRecordPoint with scale 2 and offset (30,40), p1=(32,42) and
     * p2=(34,44): m11=m22=34-32=2, offsetX=32-2=30, offsetY=42-2=40. Both scales are read from the
     * X gap.
     */
    public Matrix getSingleTouchMatrix() {
        mSingleTouchMatrix.reset();
        mSingleTouchMatrix.m11 = mRecordPoint2.getX() - mRecordPoint1.getX();
        mSingleTouchMatrix.m22 = mRecordPoint2.getX() - mRecordPoint1.getX();


        mSingleTouchMatrix.offsetX = mRecordPoint1.getX() - mSingleTouchMatrix.m11;
        mSingleTouchMatrix.offsetY = mRecordPoint1.getY() - mSingleTouchMatrix.m22;
        return mSingleTouchMatrix;
    }


    /**
     * Restores the start positions, so getSingleTouchMatrix returns identity again.
     */
    public void resetRecordPoint() {
        mRecordPoint1.setX(1f);
        mRecordPoint1.setY(1f);
        mRecordPoint2.setX(2f);
        mRecordPoint2.setY(2f);
    }

    public void resetSingleTouchScale() {
        resetRecordPoint();
    }

    public float getScale() {
        return mLimitScaleX;
    }

    /**
     * Sets both the gesture scale and the saved scale, so getIsdClip writes the same value that
     * getScale reports.
     */
    public void setScale(float scaleX) {
        this.mLimitScaleX = scaleX;
        mLimitPointX = scaleX;
    }

    public Matrix getMatrixV2() {
        return mNewMatrix;
    }

    /**
     * Replaces the delta matrix object itself; later moveV2 and scaleV2 calls write into the
     * object passed here.
     */
    public void setMatrixV2(Matrix newMatrix) {
        this.mNewMatrix = newMatrix;
    }

    public void setMatrix(Matrix newMatrix) {
        this.mNewMatrix = newMatrix;
    }

    /**
     * Any edit that should cause a redraw calls this: it drops the cached thumbnail and sets the
     * modification time to now, which makes isThumbNeedUpdate true.
     */
    public void dataChanged() {
        thumbBitmap = null;
        lastUpdateDate = new Date();
    }

    /**
     * New blank page with a fresh random id; dataChanged stamps it as modified so its thumbnail
     * counts as stale.
     */
    public Clip(ClipGroup belongClipGroup) {
        this.belongClipGroup = belongClipGroup;
        this.id = UUID.randomUUID().toString();
        this.matrix = new Matrix();
        this.elements = new CopyOnWriteArrayList<>();
        this.strokes = new CopyOnWriteArrayList<>();
        dataChanged();
    }

    /**
     * Builds an empty placeholder from a shell, keeping its id and length; the content arrives
     * later through reloadData, which sets hasSynchronized.
     */
    public Clip(ClipDataShell shell, ClipGroup belongClipGroup) {
        this.belongClipGroup = belongClipGroup;
        this.id = shell.id.toString();
        this.length = shell.length;
        this.matrix = new Matrix();
        this.elements = new CopyOnWriteArrayList<>();
        this.strokes = new CopyOnWriteArrayList<>();
        hasSynchronized = false;
    }

    public ClipGroup getBelongClipGroup() {
        return belongClipGroup;
    }

    public void setBelongClipGroup(ClipGroup belongClipGroup) {
        this.belongClipGroup = belongClipGroup;
    }

    /**
     * True only when the last change is strictly later than the given time; an equal time counts
     * as unmodified.
     */
    public boolean isContentModified(Date date) {
        return lastUpdateDate.after(date);
    }

    public boolean isContentModified(long time) {
        return (lastUpdateDate.getTime() - time) > 0;
    }

    /**
     * Checks only the two content lists; file fields and transforms do not count.
     */
    public boolean isEmpty() {
        return elements.size() == 0 && strokes.size() == 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSourceElementUrl() {
        return sourceElementUrl;
    }

    public void setSourceElementUrl(String sourceElementUrl) {
        this.sourceElementUrl = sourceElementUrl;
    }

    public String getLength() {
        return length;
    }

    public Integer getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(Integer backgroundType) {
        this.backgroundType = backgroundType;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public CopyOnWriteArrayList<Stroke> getStrokes() {
        return strokes;
    }

    /**
     * 全量的添加一批笔画
     *
     * @param newStrokes 新的笔画集合
     */
    public void setStrokes(List<Stroke> newStrokes) {
        // Clears the current list in place and adds each stroke; these edits go around the undo
        // stack and leave the timestamp unchanged.
        strokes.clear();
        for (Stroke item : newStrokes) {
            strokes.add(item);
        }
    }



    /**
     * Clones each stroke while holding the list's monitor; addStroke takes the same lock, so a
     * copy and an addStroke never interleave.
     */
    public List<Stroke> getStrokesCopy(){
        List<Stroke> mCopyStrokes = new ArrayList<>();
        synchronized (strokes){
            for(int i = 0; i < strokes.size(); i ++){
                mCopyStrokes.add(strokes.get(i).clone());
            }
            return mCopyStrokes;
        }
    }



    public CopyOnWriteArrayList<Element> getElements() {
        return elements;
    }

    public void addElement(Element element) {
        elements.add(element);
    }

    /**
     * 从另一页复制文件信息、矩阵、元素和笔迹
     */
    public Clip coverFromClip(Clip clip) {
        // Deep-copies the matrix, elements and strokes so later edits to either page do not reach
        // the other. The id, background type, undo history and scale state stay as they were.
        // Returns this so calls can be chained.
        this.uploadFileId = clip.uploadFileId;
        this.convertFileImageUrl = clip.convertFileImageUrl;
        this.convertFilePath = clip.convertFilePath;
        this.matrix = clip.matrix.clone();

        elements.clear();
        for (int i = 0; i < clip.elements.size(); i++) {
            elements.add(clip.elements.get(i).clone());
        }

        strokes.clear();
        for (int i = 0; i < clip.strokes.size(); i++) {
            strokes.add(clip.strokes.get(i).clone());
        }
        return this;
    }

    public void addUndoOperation(List<Stroke> addStrokes, List<Stroke> removeStrokes) {

        // An operation with nothing added and nothing removed is dropped, leaving both stacks and
        // the timestamp unchanged.
        if ((addStrokes.size() + removeStrokes.size()) == 0)
            return;

        dataChanged();

        StrokeOperation operation = new StrokeOperation(addStrokes, removeStrokes);
        // The reverse is stored, so undo can apply it directly: an edit that added stroke A is
        // saved as "remove A".
        undoOperations.add(operation.reverseOperation());
        // Once more than 10 operations are kept, the oldest is dropped; after 11 edits only the
        // latest 10 can be undone.
        if (undoOperations.size() > 10) {
            undoOperations.remove(0);
        }
        // A new edit makes the redo history invalid, so it is emptied.
        redoOperations.clear();
        refreshUndoRedoState();
    }

    /**
     * 清除该页所有笔迹
     */
    public void clearAllStoke() {
        dataChanged();

        // The strokes are recorded as removed before the list is cleared, so undo can put them
        // back.
        addUndoOperation(new ArrayList<Stroke>(), strokes);
        strokes.clear();

        /*
         * 清楚该页最小内容矩阵
         */
        mMinClipRectF.left = 0;
        mMinClipRectF.top = 0;
        mMinClipRectF.right = 0;
        mMinClipRectF.bottom = 0;

        /*
         * 清除最大内容矩阵及四角的点
         */
        mNavigationRectPoints.resetRect();

        // Only elements with a type above 2 go; images (type 2 or lower) remain. Removing during
        // this loop is fine because the copy-on-write iterator walks a snapshot.
        for (Element e : getElements()) {
            if (e != null) {
                if (e.getElementType() > 2) {
                    getElements().remove(e);
                }
            }
        }
    }

    /**
     * 获取缩略图
     */
    public Bitmap getThumbBitmap(float width, float height, int reqWidth, int reqHeight) {

        // Redraws when there is no cache, when the requested pixel size differs, or when bounds
        // may have changed. getBitmapV2 reads getMinClipRectF, which clears the changed flag, so
        // the next call with the same size reuses the cache.
        if (thumbBitmap == null || thumbBitmap.getWidth() != reqWidth || thumbBitmap.getHeight() != reqHeight || mIsMinClipChanged) {
            thumbBitmap = getBitmapV2(width, height, reqWidth, reqHeight);
        }

        return thumbBitmap;
    }

    public void clearUndoRedoOperation() {
        redoOperations.clear();
        undoOperations.clear();
        refreshUndoRedoState();
    }

    /**
     * Applies the newest stored reverse operation to the stroke list and moves its reverse onto
     * the redo stack. Returns the applied operation, or null when nothing can be undone.
     */
    public StrokeOperation undo() {

        if (undoOperations.size() > 0) {

            dataChanged();

            StrokeOperation operation = undoOperations.get(undoOperations.size() - 1);


            // Paths are rebuilt before the strokes go back on the page so they are drawable right
            // away.
            for (Stroke s : operation.getAddStrokes()) {
                s.setPath();
            }

            strokes.addAll(operation.getAddStrokes());

            // Strokes to remove are matched by id rather than by object, since the live strokes
            // need not be the same instances as those in the operation.
            List<Stroke> newRemoveList = new ArrayList<>();
            for (Stroke s : operation.getRemoveStrokes()) {
                for (Stroke s1 : strokes) {
                    if (s1.getId().equals(s.getId())) {
                        newRemoveList.add(s1);
                    }
                }
            }

            strokes.removeAll(newRemoveList);

            undoOperations.remove(operation);
            // The reverse goes onto the redo stack, which is also capped at 10 entries.
            redoOperations.add(operation.reverseOperation());
            if (redoOperations.size() > 10) {
                redoOperations.remove(0);
            }

            refreshUndoRedoState();

            return operation;
        }

        return null;
    }

    /**
     * Mirror of undo: applies the newest redo entry and pushes its reverse onto the undo stack.
     * Returns null when the redo stack is empty.
     */
    public StrokeOperation redo() {

        if (redoOperations.size() > 0) {

            dataChanged();

            StrokeOperation operation = redoOperations.get(redoOperations.size() - 1);

            for (Stroke s : operation.getAddStrokes()) {
                s.setPath();
            }

            strokes.addAll(operation.getAddStrokes());

            List<Stroke> newRemoveList = new ArrayList<>();
            for (Stroke s : operation.getRemoveStrokes()) {
                for (Stroke s1 : strokes) {
                    if (s1.getId().equals(s.getId())) {
                        newRemoveList.add(s1);
                    }
                }
            }

            strokes.removeAll(newRemoveList);

            redoOperations.remove(operation);
            undoOperations.add(operation.reverseOperation());

            refreshUndoRedoState();

            return operation;
        }

        return null;
    }

    /**
     * Posts whether undo and redo are currently possible so listeners can enable or disable their
     * controls.
     */
    public void refreshUndoRedoState() {
        EventBus.getDefault().post(new ClipUndoRedoEvent(undoOperations.size() > 0, redoOperations.size() > 0));
    }


    @Override
    public Clip clone() {
        // The constructor makes a random id, which is then replaced with this page's id. Elements,
        // strokes and the matrix are deep-copied; undo history, scale values, file fields and
        // navigation state start at their defaults.
        Clip clip = new Clip(belongClipGroup);
        clip.id = this.id;
        clip.backgroundType = this.backgroundType;
        clip.matrix = this.matrix.clone();
        for (int i = 0; i < this.elements.size(); i++) {
            clip.elements.add(this.elements.get(i).clone());
        }

        for (int i = 0; i < this.strokes.size(); i++) {
            clip.strokes.add(this.strokes.get(i).clone());
        }
        return clip;
    }

    /**
     * Reads the live list by index rather than a snapshot, so strokes added or removed during
     * enumeration change what is returned.
     */
    public Enumeration<Stroke> getStrokeEnumeration() {
        return new Enumeration<Stroke>() {

            private Integer count = 0;

            @Override
            public boolean hasMoreElements() {
                return count < strokes.size();
            }

            @Override
            public Stroke nextElement() {
                return strokes.get(count++);
            }
        };
    }


    /**
     * Lightweight description carrying only id and length, with an empty name.
     */
    public ClipDataShell getClipDataShell() {
        ClipDataShell shell = new ClipDataShell();
        shell.name = "";
        shell.id = new Guid(id);
        shell.length = length;
        return shell;
    }

    public ClipData getClipData() {

        ClipData clipData = new ClipData();
        clipData.id = new Guid(id);
        clipData.displayName = "";
        // ClipData carries the latest delta matrix mNewMatrix, not the running matrix that
        // getIsdClip saves.
        clipData.matrix = mNewMatrix.getMatrix22();
        clipData.backgroundType = backgroundType.byteValue();

        List<com.lorrito.datalayer.share.Stroke> strokeList = new ArrayList<>();
        for (Stroke s : strokes) {
            strokeList.add(s.getDataLayerStroke(belongClipGroup.getMetaData()));
        }
        clipData.strokes = strokeList.toArray(new com.lorrito.datalayer.share.Stroke[strokeList.size()]);

        List<com.lorrito.datalayer.share.Element> elementList = new ArrayList<>();
        MetaData metaData = belongClipGroup.getMetaData();
        // The group's shared MetaData gets its save flag set before element conversion; getIsdClip
        // sets it to true. The stroke loop above runs before this line.
        metaData.setSave2Vpd(false);
        for (Element s : elements) {
            elementList.add(s.getDataLayerElement(metaData));
        }
        clipData.elements = elementList.toArray(new com.lorrito.datalayer.share.Element[elementList.size()]);

        return clipData;
    }

    public IsdClip getIsdClip() {

        IsdClip clip = new IsdClip();
        clip.clipId = new Guid(id);
        clip.name = "";
        // The saved matrix is the running one, but m11 is overwritten with the saved scale, which
        // reloadData reads back from m11.
        clip.matrix = matrix.getMatrix22();
        /*
        M11 中保存当前页相对1.0倍的缩放比例
         */
        clip.matrix.m11 =  mLimitPointX;
        clip.backgroundType = backgroundType.byteValue();

        List<com.lorrito.datalayer.share.Stroke> strokeList = new ArrayList<>();
        for (Stroke s : strokes) {
            strokeList.add(s.getDataLayerStroke(belongClipGroup.getMetaData()));
        }
        clip.strokes = strokeList.toArray(new com.lorrito.datalayer.share.Stroke[strokeList.size()]);

        List<com.lorrito.datalayer.share.Element> elementList = new ArrayList<>();
        MetaData metaData = belongClipGroup.getMetaData();
        metaData.setSave2Vpd(true);
        for (Element s : elements) {
            elementList.add(s.getDataLayerElement(metaData));
        }
        clip.elements = elementList.toArray(new com.lorrito.datalayer.share.Element[elementList.size()]);

        return clip;
    }

    /**
     * Replaces content with data from ClipData, keeping its id. m11 is read as the page scale into
     * both scale fields, while the running matrix is left alone. Strokes and elements are rebuilt
     * against the group's metadata, then image sync starts and the page is marked as created
     * remotely.
     */
    public void reloadData(ClipData clipData) {

        dataChanged();

        this.id = clipData.id.toString();


        /*
        M11 为当前页的缩放倍数
         */
        this.mLimitPointX = this.mLimitScaleX = (float) clipData.matrix.m11;
        this.backgroundType = (int) clipData.backgroundType;


        CopyOnWriteArrayList<Stroke> strokeList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < clipData.strokes.length; i++) {
            Stroke s = new Stroke(clipData.strokes[i], belongClipGroup.getMetaData());
            strokeList.add(s);
        }
        // New list objects replace the old ones rather than filling them, so earlier references
        // from getStrokes and getElements no longer track the page.
        this.strokes = strokeList;

        CopyOnWriteArrayList<Element> elementList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < clipData.elements.length; i++) {
            Element e = ElementFactory.createFromShared(clipData.elements[i], belongClipGroup.getMetaData());
            e.moveElement(0,0);
            elementList.add(e);
        }
        this.elements = elementList;
        // Starts the background pass that swaps image elements for local files; it runs on an IO
        // thread and returns at once.
        syncElementData();
        hasSynchronized = true;
    }


    /**
     * Loads from IsdClip under a new random id, so repeated loads never share an id. The running
     * matrix is rebuilt from the data, and m11 gives the saved scale. Unlike the ClipData
     * overload, this starts no image sync and leaves hasSynchronized alone.
     */
    public void reloadData(IsdClip clip) {

        dataChanged();

        this.id = UUID.randomUUID().toString();
        this.matrix = new Matrix(clip.matrix);
        this.mLimitPointX = this.mLimitScaleX =  (float) clip.matrix.m11;
        this.backgroundType = (int) clip.backgroundType;


        CopyOnWriteArrayList<Stroke> strokeList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < clip.strokes.length; i++) {
            Stroke s = new Stroke(clip.strokes[i], belongClipGroup.getMetaData());
            strokeList.add(s);
        }
        this.strokes = strokeList;

        CopyOnWriteArrayList<Element> elementList = new CopyOnWriteArrayList<>();
        for (int i = 0; i < clip.elements.length; i++) {
            Element e = ElementFactory.createFromShared(clip.elements[i], belongClipGroup.getMetaData());
            elementList.add(e);
        }
        this.elements = elementList;
    }

    /**
     * Moves every element by the matrix offsets only; m11 and m22 are ignored, and neither the
     * timestamp nor the bounds flag changes.
     */
    public void moveElement(Matrix m, boolean isUp) {

        for (Element element : elements) {
            float x, y;
            x = element.getLocationX();
            y = element.getLocationY();
            element.setLocationX(x + m.offsetX);
            element.setLocationY(y + m.offsetY);
        }

    }

    /**
     * A null element is ignored. Otherwise the element moves and the page is marked modified with
     * bounds to recompute.
     */
    public void moveElement(Element element, float moveX, float moveY) {
        if (element != null) {
            element.moveElement(moveX, moveY);
            dataChanged();
            mIsMinClipChanged = true;
        }
    }

    /**
     * Looks in the directory for a file named "<id>.jpg", ignoring case, and returns the first
     * match or null.
     */
    private File getFileCache(File file, String id) {

        File cachefile = null; //缓存原始文件

        File[] files = file.listFiles();
        for (File f : files) {
            if (f.exists() && f.getName().equalsIgnoreCase(id + ".jpg")) {
                cachefile = f;
                break;
            }
        }
        return cachefile;
    }

    /**
     * 计算图片解码的采样率
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Finds the largest power of two that keeps both half-dimensions above the request. For
        // 4000x3000 with 500x500 requested: halves are 2000x1500, 1 then 2 pass (1000>500,
        // 750>500), 4 fails (500 is not >500), so 4 is returned.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Appends without touching undo history or the timestamp; locks the list so it cannot
     * interleave with getStrokesCopy.
     */
    public void addStroke(Stroke newStroke) {
        synchronized (strokes) {
            strokes.add(newStroke);
        }
    }

    /**
     * 添加图片元素，传递宽和高，当大于这个值的时候压缩，小于这个值的时候不压缩。
     *
     * @param path 图片路径
     * @param clipWidth 当前页的宽度
     * @param clipHeight 当前页的高度
     * @param canCompress 是否同时设置压缩文件路径
     */
    public Element addElement(String path, float clipWidth, float clipHeight, boolean canCompress) {
        return addElement(path, null, clipWidth, clipHeight, canCompress);
    }
    /**
     *
     * @param path 图片路径
     * @param clipWidth 当前页的宽度
     * @param clipHeight 当前页的高度
     * @param canCompress 是否同时设置压缩文件路径
     */
    public Element addElement(String path, String id, float clipWidth, float clipHeight, boolean canCompress) {
        // With canCompress the compressed path and bitmap path are both set to the source path
        // after the element is created. If the image cannot be read, null is returned either way.
        Element element;
        if (canCompress) {
            element = addElement(path, id,clipWidth, clipHeight);
            if (element != null) {
                element.setCompressFilePath(path);
                element.setBitmapPath(path);
                element.setScaleBitmapPath(path + "/small");
            }
        } else {
            element = addElement(path, id, clipWidth, clipHeight);
        }
        return element;
    }


    /**
     * 添加图片元素，传递宽和高，当大于这个值的时候压缩，小于这个值的时候不压缩。
     */
    public Element addElement(String path, float clipWidth, float clipHeight) {
        return addElement(path,null,clipWidth,clipHeight);
    }

    /**
     * 添加图片元素，传递宽和高，当大于这个值的时候压缩，小于这个值的时候不压缩。
     */
    public Element addElement(String path, String id,float clipWidth, float clipHeight) {

        //获取到元素的宽高信息，越界的话缩小图片，并使图片显示在Clip的中央
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode: reads the image size without allocating pixels. An unreadable file
        // gives a non-positive size, and the method returns null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {

            dataChanged();

            opts.inSampleSize = 1;

            float width = (float) opts.outWidth / opts.inSampleSize;
            float height = (float) opts.outHeight / opts.inSampleSize;

            Element element = new Element();
            if(!TextUtils.isEmpty(id)){
                element.setId(id);
            }
            //默认1.0
            float scale = 1;
            // The image shrinks by whichever ratio exceeds the page the most. 2160x1080 on a
            // 1080x1920 page: width ratio 2, height fits, so scale=2.
            if (width > clipWidth) {
                scale = width / clipWidth;
            }
            if (height > clipHeight) {
                scale = (height / clipHeight) > scale ? (height / clipHeight) : scale;
            }
            // 20 units come off each side after scaling, even when no shrink was needed; in the
            // example 1080x540 becomes 1060x520.
            int margin = 20;
            width = width / scale - margin;
            height = height / scale - margin;
            element.setWidth(width);
            element.setHeight(height);
            element.setElementDataUrl(path);

            // Centres the element: (1080-1060)/2=10 and (1920-520)/2=700 in the example. The
            // element is appended to the live list before it is returned.
            element.setLocationX((clipWidth - width) / 2);
            element.setLocationY((clipHeight - height) / 2);
            elements.add(element);
            element.setScaleBitmapPath(path + "/small");
            element.setBitmapPath(path);
            return element;
        }
        return null;
    }

    /**
     * 添加图片元素，放到当前页的右上角
     *
     * @param path 图片路径
     * @param clipWidth 当前页的宽度
     */
    public Element addElementWithLocation(String path, float clipWidth) {

        // Adds the image at a fixed 200x200, whatever its real size; only a successful bounds
        // decode is required.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth > 0 && opts.outHeight > 0) {

            dataChanged();

            opts.inSampleSize = 1;

            Element element = new Element();

            float width = 200;
            float height = 200;

            element.setWidth(width);
            element.setHeight(height);
            element.setElementDataUrl(path);
            element.setBitmapPath(path);
            element.setScaleBitmapPath(path + "/small");

            // Right edge sits 50 units inside the page and the top 50 units down; on a 1080-wide
            // page x=1080-200-50=830.
            element.setLocationX(clipWidth - width - 50);
            element.setLocationY(50);
            elements.add(element);

            return element;
        }
        return null;
    }

    /**
     * Linear search returning the first element with a matching id (exact, case-sensitive), or
     * null.
     */
    public Element getElement(String id) {
        for (Element e : elements) {
            if (e.getId().equals(id)) {
                return e;
            }
        }
        return null;
    }

    public void resetNavigationRect() {
        mNavigationRectPoints.resetRect();
    }

    public NavigationRectPoints getNavigationRectPoints() {
        return mNavigationRectPoints;
    }

    /**
     * Fills the shared delta matrix with a pure translation and adds the same move to the running
     * matrix. Returns mNewMatrix itself, so the next moveV2 or scaleV2 call changes what an
     * earlier caller holds.
     */
    public Matrix moveV2(float moveX, float moveY) {

        // The delta is written into the existing object rather than a new one; setAllStrokesPath
        // reads it from there.
        Matrix move = mNewMatrix;

        move.m11 = 1;
        move.m22 = 1;
        move.offsetX = moveX;
        move.offsetY = moveY;

        //保存当前页移动距离
        matrix.offsetX += moveX;
        matrix.offsetY += moveY;

        mIsMinClipChanged = true;

        return mNewMatrix;
    }

    /**
     * Turns a pinch step into a delta matrix that zooms about the midpoint of the two touch points
     * and adds it to the running matrix. The saved scale is kept between 0.3 and 3.0; a step that
     * would cross a limit is turned into an identity delta. Min-content bounds are zeroed for a
     * later recompute.
     */
    public Matrix scaleV2(float deltaX, float deltaY, Point touchPoint1, Point touchPoint2) {

        //每次缩放过后最小内容矩阵的信息需要重新计算
        mIsMinClipChanged = true;
        mMinClipRectF.bottom = 0;
        mMinClipRectF.right = 0;
        mMinClipRectF.top = 0;
        mMinClipRectF.left = 0;

        Matrix scale = mNewMatrix;

        //保存当前页的缩放比例
        matrix.m11 += deltaX;
        matrix.m22 += deltaY;

        // The delta scales by 1+delta: a step of 0.5 at scale 1 gives m11=1.5 and saved scale 1.5.
        scale.m11 = 1 + deltaX;
        scale.m22 = 1 + deltaY;

        mLimitScaleX += deltaX;
        mLimitScaleY += deltaY;


        /*
         * 将当前页相对1.0倍的缩放比例限制在最小值和最大值之间
         */
        mLimitPointX *= scale.m11;

        // Past the maximum the multiply is undone and the delta becomes identity, while the
        // running matrix and gesture scale are pinned to 3. From 2.5 with delta 0.4: 2.5*1.4=3.5 ≥
        // 3, so the saved scale goes back to 2.5.
        if (mLimitPointX >= MAX_SCALE_PARAMS) {
            mLimitScaleX = MAX_SCALE_PARAMS;
            mLimitScaleY = MAX_SCALE_PARAMS;
            mLimitPointX = mLimitPointX / scale.m11;

            scale.m11 = 1;
            scale.m22 = 1;
            scale.offsetX = 0;
            scale.offsetY = 0;

            matrix.m11 = MAX_SCALE_PARAMS;
            matrix.m22 = MAX_SCALE_PARAMS;
            return mNewMatrix;
        }

        // Same handling at the lower limit 0.3: the saved scale reverts, the running matrix and
        // gesture scale pin to 0.3, and the delta becomes identity.
        if (mLimitPointX <= MIN_SCALE_PARAMS) {
            matrix.m11 = MIN_SCALE_PARAMS;
            matrix.m22 = MIN_SCALE_PARAMS;
            mLimitPointX = mLimitPointX / scale.m11;
            mLimitScaleX = MIN_SCALE_PARAMS;
            mLimitScaleY = MIN_SCALE_PARAMS;
            scale.m11 = 1;
            scale.m22 = 1;
            scale.offsetX = 0;
            scale.offsetY = 0;
            return mNewMatrix;
        }

        // Offset that keeps the touch midpoint fixed. Touches at x=100 and 300 with delta 0.5:
        // offsetX=-(400*0.5)/2=-100, so midpoint 200 maps to 200*1.5-100=200.
        float offsetX = - ((touchPoint1.getX() + touchPoint2.getX()) * deltaX) / 2.0f;
        float offsetY = - ((touchPoint1.getY() + touchPoint2.getY()) * deltaY) / 2.0f;

        scale.offsetX = offsetX;
        scale.offsetY = offsetY;

        //保存当前页缩放的偏移量
        matrix.offsetX += offsetX;
        matrix.offsetY += offsetY;

        return mNewMatrix;
    }

    /**
     * 按当前的增量矩阵变换所有笔迹和元素
     *
     */
    public void setAllStrokesPath() {

        // Applies the latest delta to every stroke's width and path and then to the elements, so
        // it should follow moveV2 or scaleV2. Stroke widths scale by m11 only.
        for (Stroke s : strokes) {
            s.setWidth(s.getWidth() * mNewMatrix.m11);
            s.setPath(mNewMatrix);
        }
        scaleSourceElement(mNewMatrix);

    }

    /**
     * Scales size and position, then adds the offset. An element at x=100, width 50, under m11=1.5
     * and offsetX=-100 ends at x=50 with width 75.
     */
    public void scaleSourceElement(Matrix scale) {
        for (Element element : elements) {
            float x, y;
            x = element.getLocationX();
            y = element.getLocationY();
            float width = element.getWidth();
            float height = element.getHeight();
            element.setWidth(width * scale.m11);
            element.setHeight(height * scale.m22);
            element.setLocationX(x * scale.m11 + scale.offsetX);
            element.setLocationY(y * scale.m22 + scale.offsetY);
        }
    }

    /**
     * Same arithmetic as scaleSourceElement, applied to every element.
     */
    public void scaleElement(Matrix scale, boolean isUp) {
        for (Element element : elements) {
            float x, y;
            x = element.getLocationX();
            y = element.getLocationY();
            float width = element.getWidth();
            float height = element.getHeight();
            element.setWidth(width * scale.m11);
            element.setHeight(height * scale.m22);
            element.setLocationX(x * scale.m11 + scale.offsetX);
            element.setLocationY(y * scale.m22 + scale.offsetY);
        }
    }

    /**
     * Same scale-then-offset arithmetic for a single element; null is ignored and the page is not
     * marked modified.
     */
    public void scaleElement(Element element, Matrix scale) {
        if (element != null) {
            float x, y;
            x = element.getLocationX();
            y = element.getLocationY();
            float width = element.getWidth();
            float height = element.getHeight();
            element.setWidth(width * scale.m11);
            element.setHeight(height * scale.m22);
            element.setLocationX(x * scale.m11 + scale.offsetX);
            element.setLocationY(y * scale.m22 + scale.offsetY);
        }
    }

    /**
     *
     * @param rotation 角度
     */
    public void rotateElement(Element element, float rotation) {
        // Rotation is handled by the element; the page is marked modified, but the bounds flag is
        // not set here.
        if (element != null) {
            element.rotateElement(rotation);
            dataChanged();
        }
    }

    /**
     * 缩放图层
     *
     * @param scaleRatio 缩放比例
     */
    public void scaleElement(Element mElement, float scaleRatio) {
        // Scaling is handled by the element; the page is marked modified and its bounds are
        // flagged for recompute.
        if (mElement != null) {
            mElement.scaleElement(scaleRatio);
            dataChanged();
            mIsMinClipChanged = true;
        }
    }

    /**
     * 获取远端矩阵转换到1.0倍的矩阵。
     */
    public Matrix convertTo100() {
        // Brings strokes and elements back to 1.0x by scaling about the screen centre with
        // 1/scale. Both scale fields reset to 1 and the navigation corners are cleared. Returns
        // the applied transform as a page Matrix, or null when the scale is already 1, so a second
        // call in a row returns null.
        CopyOnWriteArrayList<Stroke> clipStrokes = getStrokes();
        float scaleRatio = 1 / mLimitScaleX;
        // Exact float comparison: only a scale of exactly 1 skips the conversion.
        if (scaleRatio == 1)    return null;
        //当前页1.0化更新后需要还原默认的到1的比例
        mLimitScaleX = 1.0f;
        mLimitPointX = 1.0f;

        /*
        重置定位点
         */
        mNavigationRectPoints.resetRect();
        convertTo100Matrix.reset();
        // Scaling about the centre: with scale 2 on a 1080-wide screen the ratio is 0.5 and
        // translation 540*(1-0.5)=270, so x=1080 maps to 810.
        convertTo100Matrix.postScale(scaleRatio, scaleRatio, Screen.screenWidth / 2.0f, Screen.screenHeight / 2.0f);


        if (clipStrokes.size() > 0) {
            for (Stroke stroke : clipStrokes) {
                stroke.setPath(convertTo100Matrix);
                stroke.setWidth(stroke.getWidth() * scaleRatio);
            }
        }

        // Copies the Android matrix translation into the returned page matrix so callers can apply
        // the same transform to their own points.
        convertTo100Matrix.getValues(values);
        mRemoteConvertTo100Matrix.m11 = scaleRatio;
        mRemoteConvertTo100Matrix.m22 = scaleRatio;
        mRemoteConvertTo100Matrix.offsetX = values[android.graphics.Matrix.MTRANS_X];
        mRemoteConvertTo100Matrix.offsetY = values[android.graphics.Matrix.MTRANS_Y];


        if (elements.size() > 0) {
            for (Element e : elements) {
                e.convertTo100(convertTo100Matrix);
            }
        }
        return mRemoteConvertTo100Matrix;
    }

    /**
     * 逐个将元素的图片数据同步到本地
     */
    public void syncElementData() {
        // A second call is ignored only while an earlier pass is running, shown by an existing
        // subscription and the flag still set.
        if (mSubscription != null) {
            if(isElementSync.get()){
                return;
            }
        }
        //如果没有影像数据，认为是已经下载过图片资源
        if (elements.size() == 0) {
            this.hasImageSynchronized = true;
            return;
        }
        // Emits the elements present when the subscription starts; elements appended during the
        // pass, such as replacements made by addElement, are not emitted again.
        mElementFlowable = Flowable.create(new FlowableOnSubscribe<Element>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<Element> flowableEmitter) throws Exception {
                for (Element element : elements) {
                    if (!flowableEmitter.isCancelled()) {
                        flowableEmitter.onNext(element);
                    }
                }
               flowableEmitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);

        // The flag is set before subscribing so a call arriving meanwhile is turned away;
        // onComplete clears it.
        isElementSync.set(true);

        mElementSubscriber = new Subscriber<Element>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Elements are pulled one at a time: each handler path requests the next only when
                // it has finished, so downloads run one after another.
                mSubscription = s;
                mSubscription.request(1);
            }

            @SuppressLint("CheckResult")
            @Override
            public void onNext(Element element) {
                //本地已缓存该元素的图片时直接使用，然后请求下一条数据
                if (checkAndResetElement(getBelongClipGroup().getId(), element)) {
                    mSubscription.request(1);
                    return;
                }
                // Only type-2 elements with a source URL are downloaded; every other element is
                // skipped by requesting the next one.
                if (element.getElementType() == 2 && !TextUtils.isEmpty(element.getSourceImageUrl())) {
                    Network.getApi().downloadStream(element.getSourceImageUrl())
                            .flatMap(new Function<ResponseBody, ObservableSource<String>>() {
                                @Override
                                public ObservableSource<String> apply(ResponseBody responseBody) throws Exception {
                                    InputStream inputStream = responseBody.byteStream();
                                    //先写文件到本地
                                    String dir = StorageUtil
                                            .getGlobalElementFileDir(getBelongClipGroup().getId());
                                    // Saved under a random file name in the group's element
                                    // directory; the buffer copy writes 4096 bytes at a time until
                                    // the stream ends.
                                    File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
                                    byte[] fileReader = new byte[4096];

                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        fileOutputStream = new FileOutputStream(file);
                                        while (true) {
                                            int read = inputStream.read(fileReader);

                                            if (read == -1) {
                                                break;
                                            }

                                            fileOutputStream.write(fileReader, 0, read);
                                        }
                                    } finally {
                                        // Both streams are closed in the finally block even when
                                        // the copy fails, and close errors are ignored so they
                                        // cannot hide the copy's own error.
                                        try {
                                            inputStream.close();
                                        } catch (Exception e) {}
                                        try {
                                            if (fileOutputStream != null) {
                                                fileOutputStream.close();
                                            }
                                        } catch (Exception e) {}
                                    }
                                    return Observable.just(file.getAbsolutePath());
                                }
                            }).flatMap(new Function<String, ObservableSource<Boolean>>() {
                        @Override
                        public ObservableSource<Boolean> apply(String path) throws Exception {
                            // Finds the element by case-insensitive id and builds a replacement
                            // from the saved file with the same id. The old element's data is
                            // copied onto it, and the old element is removed. Emits false when the
                            // element is gone or the file cannot be decoded.
                            if (elements != null) {
                                for (int i = 0; i < elements.size(); i++) {
                                    Element e = elements.get(i);
                                    if (!TextUtils.isEmpty(e.getId())
                                            && e.getId().equalsIgnoreCase(element.getId())) {
                                        // addElement appends the new element to the list, so the
                                        // replacement is already on the page before the old one is
                                        // removed.
                                        Element cache = addElement(path, element.getId(), Screen.screenWidth,
                                                Screen.screenHeight, false);
                                        if (cache == null) {
                                            return Observable.just(false);
                                        }
                                        elements.remove(element);
                                        cache.cloneData(element);
                                        return Observable.just(true);
                                    }
                                }
                            }
                            return Observable.just(false);
                        }
                    }).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // Success or failure, the next element is requested so the pass keeps
                            // going.
                            mSubscription.request(1);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A failed download is logged and skipped so one bad element does not
                            // stop the rest.
                            mSubscription.request(1);
                        }
                    });
                } else{
                    mSubscription.request(1);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Stream errors are only printed; the flag and hasImageSynchronized stay as they
                // were.
                t.printStackTrace();
            }

            @Override
            public void onComplete() {
                // When every element has been handled, listeners are told to reload the page, the
                // flag is cleared so a new pass can start, and images are marked synchronized.
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP));
                isElementSync.set(false);
                Clip.this.hasImageSynchronized = true;
            }
        };

        // Emission runs on an IO-scheduler thread; the download chain above has no scheduler of
        // its own.
        mElementFlowable
                .subscribeOn(Schedulers.io())
                .subscribe(mElementSubscriber);
    }

    /**
     * New list holding the same stroke objects rather than copies; this compiles only because
     * Stroke is a GStroke.
     */
    public List<GStroke> toGStrokes(){
        List<GStroke> list = new ArrayList<>();
        list.addAll(strokes);
        return list;
    }

    /**
     * 生成当前页的缩略图
     *
     * @param screenWidth 页面宽度
     * @param screenHeight 页面高度
     */
    public Bitmap getBitmap(float screenWidth, float screenHeight, int reqWidth, int reqHeight) {
        // Page units per thumbnail pixel: a 1080-wide page at 270 pixels gives 4, so every
        // coordinate and size is divided by 4.
        float viewWidthRatio = screenWidth / reqWidth;
        float viewHeightRatio = screenHeight / reqHeight;

		Paint globalPaint = new Paint();
		globalPaint.setColor(Color.BLACK);
		globalPaint.setStrokeJoin(Paint.Join.ROUND);
		globalPaint.setStrokeCap(Paint.Cap.ROUND);
		globalPaint.setStyle(Paint.Style.STROKE);
		Bitmap dstBmp = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_4444);
		Canvas blankCanvas = new Canvas(dstBmp);
		blankCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                android.graphics.Matrix elementMatrix = new android.graphics.Matrix();

                Bitmap elementB = element.getThumbElementData(reqWidth,
                        reqHeight);

                if (elementB != null) {
                    // Position is the element's location plus its own matrix offset, scaled to
                    // thumbnail pixels.
                    float offsetX = (element.getLocationX() + element.getMatrix().offsetX) / viewWidthRatio;
                    float offsetY = (element.getLocationY() + element.getMatrix().offsetY) / viewHeightRatio;

                    // Fits the decoded bitmap to the element size in thumbnail pixels, whatever
                    // resolution getThumbElementData returned.
                    elementMatrix.setScale(element.getWidth() / elementB.getWidth() / viewWidthRatio,
                            element.getHeight() / elementB.getHeight() / viewHeightRatio);

                    // The pivot is half the element size in thumbnail pixels, so it rotates about
                    // its centre before being moved into place.
                    elementMatrix.postRotate(element.getAngle(),
                            element.getWidth() / viewWidthRatio / 2f,
                            element.getHeight() / viewHeightRatio / 2f);

                    elementMatrix.postTranslate(offsetX, offsetY);
                    blankCanvas.drawBitmap(elementB, elementMatrix, null);
                    // Each decoded bitmap is recycled as soon as it is drawn, so only one is held
                    // in memory at a time.
                    elementB.recycle();
                    elementB = null;
                    System.gc();
                }
            }
        }
        if (strokes.size() > 0) {
            Path strokePath = new Path();
            //s的起始点xy坐标是相对于白板页的左上角的，在缩略图绘制的时候，需要将其转化到对应缩略图的像素大小上。
            for (int i = 0; i < strokes.size(); i++) {
                Stroke s = strokes.get(i);
                if (globalPaint.getStyle() == Paint.Style.FILL) {
                    globalPaint.setStyle(Paint.Style.STROKE);
                }

                globalPaint.setColor(s.getColor());

                // Thumbnail strokes are at least 0.8 pixels wide so thin lines stay visible when
                // scaled down.
                float strokeWidth = s.getWidth() / viewWidthRatio < 0.8 ? 0.8f : (s.getWidth() / viewWidthRatio);
                globalPaint.setStrokeWidth(strokeWidth);
                strokePath.reset();
                int size = s.getPoints().size();
                float startX, startY, endX, endY;
                // This uses the same smoothing as getBitmapV2: each point is a control point, and
                // the curve ends at the midpoint to the next point, the last one at the last point.
                if (size > 1) {
                    for (int j = 0; j < size - 1; j++) {
                        startX = s.getPoints().get(j).getX() / viewWidthRatio;
                        startY = s.getPoints().get(j).getY() / viewHeightRatio;
                        endX = s.getPoints().get(j + 1).getX() / viewWidthRatio;
                        endY = s.getPoints().get(j + 1).getY() / viewHeightRatio;
                        if (j == 0) {
                            strokePath.moveTo(startX, startY);
                            if (size == 2) {
                                strokePath.lineTo(endX, endY);
                            }
                        } else if (j < size - 2) {
                            strokePath.quadTo(startX, startY, (endX + startX) / 2, (endY + startY) / 2);
                        } else if (j == size - 2) {
                            strokePath.quadTo(startX, startY, endX, endY);
                        }
                    }
                    blankCanvas.drawPath(strokePath, globalPaint);
                } else {
                    // A single-point stroke is drawn as a dot; the round cap makes it a circle of
                    // the stroke width.
                    blankCanvas.drawPoint(s.getPoints().get(0).getX() / viewWidthRatio, s.getPoints().get(0).getY() / viewHeightRatio, globalPaint);
                }
            }
        }
        return dstBmp;
    }

    /**
     * 将当前页绘制到给定的位图上
     *
     * @param screenWidth 页面宽度
     * @param screenHeight 页面高度
     */
    public void getBitmap(Bitmap dstBmp, float screenWidth, float screenHeight, int reqWidth, int reqHeight) {
        // Same drawing as the overload above, but into the caller's bitmap, which must be at least
        // reqWidth by reqHeight to hold the content.
        float viewWidthRatio = screenWidth / reqWidth;
        float viewHeightRatio = screenHeight / reqHeight;

        Paint globalPaint = new Paint();
        globalPaint.setColor(Color.BLACK);
        globalPaint.setStrokeJoin(Paint.Join.ROUND);
        globalPaint.setStrokeCap(Paint.Cap.ROUND);
        globalPaint.setStyle(Paint.Style.STROKE);
        Canvas blankCanvas = new Canvas(dstBmp);
        blankCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                android.graphics.Matrix elementMatrix = new android.graphics.Matrix();

                Bitmap elementB = element.getThumbElementData(reqWidth,
                        reqHeight);

                if (elementB != null) {
                    float offsetX = (element.getLocationX() + element.getMatrix().offsetX) / viewWidthRatio;
                    float offsetY = (element.getLocationY() + element.getMatrix().offsetY) / viewHeightRatio;

                    elementMatrix.setScale(element.getWidth() / elementB.getWidth() / viewWidthRatio,
                            element.getHeight() / elementB.getHeight() / viewHeightRatio);

                    elementMatrix.postRotate(element.getAngle(),
                            element.getWidth() / viewWidthRatio / 2f,
                            element.getHeight() / viewHeightRatio / 2f);

                    elementMatrix.postTranslate(offsetX, offsetY);
                    blankCanvas.drawBitmap(elementB, elementMatrix, null);
                    elementB.recycle();
                }
            }
        }
        if (strokes.size() > 0) {
            Path strokePath = new Path();
            //s的起始点xy坐标是相对于白板页的左上角的，在缩略图绘制的时候，需要将其转化到对应缩略图的像素大小上。
            for (int i = 0; i < strokes.size(); i++) {
                Stroke s = strokes.get(i);
                if (globalPaint.getStyle() == Paint.Style.FILL) {
                    globalPaint.setStyle(Paint.Style.STROKE);
                }

                globalPaint.setColor(s.getColor());

                float strokeWidth = s.getWidth() / viewWidthRatio < 0.8 ? 0.8f : (s.getWidth() / viewWidthRatio);
                globalPaint.setStrokeWidth(strokeWidth);
                strokePath.reset();
                int size = s.getPoints().size();
                float startX, startY, endX, endY;
                if (size > 1) {
                    for (int j = 0; j < size - 1; j++) {
                        startX = s.getPoints().get(j).getX() / viewWidthRatio;
                        startY = s.getPoints().get(j).getY() / viewHeightRatio;
                        endX = s.getPoints().get(j + 1).getX() / viewWidthRatio;
                        endY = s.getPoints().get(j + 1).getY() / viewHeightRatio;
                        // With three points: j=0 moves to p0, then j=1 equals size-2 and draws one
                        // quad curve with control p1 ending at p2.
                        if (j == 0) {
                            strokePath.moveTo(startX, startY);
                            if (size == 2) {
                                strokePath.lineTo(endX, endY);
                            }
                        } else if (j < size - 2) {
                            strokePath.quadTo(startX, startY, (endX + startX) / 2, (endY + startY) / 2);
                        } else if (j == size - 2) {
                            strokePath.quadTo(startX, startY, endX, endY);
                        }
                    }
                    blankCanvas.drawPath(strokePath, globalPaint);
                } else {
                    blankCanvas.drawPoint(s.getPoints().get(0).getX() / viewWidthRatio, s.getPoints().get(0).getY() / viewHeightRatio, globalPaint);
                }
            }
        }
    }

    /**
     * Renders the page fitted to its content bounds rather than the screen. When content is larger
     * than the page it is shrunk to fit the Screen size; it is then shifted so the bounds'
     * top-left lands at the thumbnail origin and divided down to thumbnail pixels. Image elements
     * are drawn first, then other elements, then strokes on top.
     */
    public Bitmap getBitmapV2(float screenWidth, float screenHeight, int reqWidth, int reqHeight) {

        RectF rect = getMinClipRectF();

        float rw, rh, viewWidthRatio, viewHeightRatio;

        rw = rect.right - rect.left;
        rh = rect.bottom - rect.top;

        float scale = 1;

        // The size test uses the passed page size; the factor uses Screen. Bounds
        // (-500,0)-(1580,1920) on a 1080x1920 screen: rw=2080, scale=min(1080/2080,
        // 1920/1920)≈0.519.
        if (rw > screenWidth || rh > screenHeight) {
            scale = Math.min(Screen.screenWidth / rw, Screen.screenHeight / rh);
        }

        viewWidthRatio = viewHeightRatio = scale;

        // Moves the content's top-left to the origin: left=-500 at scale 0.519 gives
        // offsetX≈259.6.
        float offsetX = -rect.left * scale;
        float offsetY = -rect.top * scale;

        // Second stage, from page units to thumbnail pixels, as in getBitmap.
        float viewWidthRatio2 = screenWidth / reqWidth;
        float viewHeightRatio2 = screenHeight / reqHeight;

        Paint globalPaint = new Paint();
        globalPaint.setColor(Color.BLACK);
        globalPaint.setStrokeJoin(Paint.Join.ROUND);
        globalPaint.setStrokeCap(Paint.Cap.ROUND);
        globalPaint.setStyle(Paint.Style.STROKE);
        Bitmap dstBmp = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_4444);
        Canvas blankCanvas = new Canvas(dstBmp);
        blankCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        android.graphics.Matrix elementMatrix = new android.graphics.Matrix();

        Matrix path_matrix = new Matrix();

        if (elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                // Types 2 and below are drawn here as bitmaps; higher types draw themselves in the
                // next loop.
                if (element.getElementType() <= 2) {
                    Bitmap elementB = element.getThumbElementData(reqWidth,
                            reqHeight);

                    if (elementB != null) {
                        float offsetX1 = (element.getLocationX() + element.getMatrix().offsetX) * scale + offsetX;
                        float offsetY1 = (element.getLocationY() + element.getMatrix().offsetY) * scale + offsetY;

                        float sx = (element.getWidth() * scale) / elementB.getWidth() / viewWidthRatio2;
                        float sy = (element.getHeight() * scale) / elementB.getHeight() / viewHeightRatio2;

                        float rx = element.getWidth() / viewWidthRatio2 / 2f;
                        float ry = element.getHeight() / viewHeightRatio2 / 2f;

                        elementMatrix.setScale(sx, sy);
                        elementMatrix.postRotate(element.getAngle(), rx, ry);
                        elementMatrix.postTranslate(offsetX1 / viewWidthRatio2, offsetY1 / viewHeightRatio2);
                        blankCanvas.drawBitmap(elementB, elementMatrix, null);
                        elementB.recycle();
                        elementB = null;
                    }
                }
            }
            //类型大于2的元素在第二个循环中由元素自己绘制
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element.getElementType() > 2) {
                    // drawElement receives the thumbnail ratio over the content scale and the
                    // content offset divided by that scale; how the factors are used is up to
                    // drawElement.
                    path_matrix.m11 = viewWidthRatio2 / viewWidthRatio;
                    path_matrix.m22 = viewHeightRatio2 / viewHeightRatio;
                    path_matrix.offsetX = -offsetX / viewWidthRatio;
                    path_matrix.offsetY = -offsetY / viewHeightRatio;
                    element.drawElement(path_matrix, blankCanvas);
                }
            }
        }

        System.gc();

        if (strokes.size() > 0) {
            Path strokePath = new Path();
            //s的起始点xy坐标是相对于白板页的左上角的，在缩略图绘制的时候，需要将其转化到对应缩略图的像素大小上。
            for (int i = 0; i < strokes.size(); i++) {
                Stroke s = strokes.get(i);
                if (globalPaint.getStyle() == Paint.Style.FILL) {
                    globalPaint.setStyle(Paint.Style.STROKE);
                }

                globalPaint.setColor(s.getColor());

                // Minimum width uses the thumbnail ratio only; the content scale does not thin the
                // line.
                float strokeWidth = s.getWidth() / viewWidthRatio2 < 0.8 ? 0.8f : (s.getWidth() / viewWidthRatio2);
                globalPaint.setStrokeWidth(strokeWidth);
                strokePath.reset();
                int size = s.getPoints().size();
                float startX, startY, endX, endY;

                if (size > 1) {
                    for (int j = 0; j < size - 1; j++) {
                        startX = (s.getPoints().get(j).getX() * scale + offsetX) / viewWidthRatio2;
                        startY = (s.getPoints().get(j).getY() * scale + offsetY) / viewHeightRatio2;
                        endX = (s.getPoints().get(j + 1).getX() * scale + offsetX) / viewWidthRatio2;
                        endY = (s.getPoints().get(j + 1).getY() * scale + offsetY) / viewHeightRatio2;

                        // Each later point is used as a quadratic control point, and the curve
                        // ends at the midpoint to the following point, which rounds off corners.
                        // The last segment ends at the last point, and two points make a line.
                        if (j == 0) {
                            strokePath.moveTo(startX, startY);
                            if (size == 2) {
                                strokePath.lineTo(endX, endY);
                            }
                        } else if (j < size - 2) {
                            strokePath.quadTo(startX, startY, (endX + startX) / 2, (endY + startY) / 2);
                        } else if (j == size - 2) {
                            strokePath.quadTo(startX, startY, endX, endY);
                        }
                    }

                    blankCanvas.drawPath(strokePath, globalPaint);
                } else {
                    blankCanvas.drawPoint((s.getPoints().get(0).getX() * scale + offsetX) / viewWidthRatio2,
                            (s.getPoints().get(0).getY() * scale + offsetY) / viewHeightRatio2, globalPaint);
                }
            }
        }

        return dstBmp;
    }

    /**
     * 将当前页按最小内容矩阵绘制到给定的位图上
     */
    public Bitmap getBitmapV2(Bitmap dstBmp, float screenWidth, float screenHeight, int reqWidth, int reqHeight) {

        // Draws into the caller's bitmap. Here the first loop draws every element with a bitmap
        // whatever its type, and types above 2 are also drawn in the second loop.
        RectF rect = getMinClipRectF();

        float rw, rh, viewWidthRatio, viewHeightRatio;

        rw = rect.right - rect.left;
        rh = rect.bottom - rect.top;

        float scale = 1;

        if (rw > screenWidth || rh > screenHeight) {
            scale = Math.min(Screen.screenWidth / rw, Screen.screenHeight / rh);
        }

        viewWidthRatio = viewHeightRatio = scale;

        float offsetX = -rect.left * scale;
        float offsetY = -rect.top * scale;

        float viewWidthRatio2 = screenWidth / reqWidth;
        float viewHeightRatio2 = screenHeight / reqHeight;

        Paint globalPaint = new Paint();
        globalPaint.setColor(Color.BLACK);
        globalPaint.setStrokeJoin(Paint.Join.ROUND);
        globalPaint.setStrokeCap(Paint.Cap.ROUND);
        globalPaint.setStyle(Paint.Style.STROKE);
        Canvas blankCanvas = new Canvas(dstBmp);
        blankCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        android.graphics.Matrix elementMatrix = new android.graphics.Matrix();

        Matrix path_matrix = new Matrix();

        if (elements.size() > 0) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                Bitmap elementB = element.getThumbElementData(reqWidth,
                        reqHeight);

                if (elementB != null) {
                    float offsetX1 = (element.getLocationX() + element.getMatrix().offsetX) * scale + offsetX;
                    float offsetY1 = (element.getLocationY() + element.getMatrix().offsetY) * scale + offsetY;

                    float sx = (element.getWidth() * scale) / elementB.getWidth() / viewWidthRatio2;
                    float sy = (element.getHeight() * scale) / elementB.getHeight() / viewHeightRatio2;

                    float rx = element.getWidth() / viewWidthRatio2 / 2f;
                    float ry = element.getHeight() / viewHeightRatio2 / 2f;

                    elementMatrix.setScale(sx, sy);
                    elementMatrix.postRotate(element.getAngle(), rx, ry);
                    elementMatrix.postTranslate(offsetX1 / viewWidthRatio2, offsetY1 / viewHeightRatio2);
                    blankCanvas.drawBitmap(elementB, elementMatrix, null);
                    elementB.recycle();
                }
            }
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element.getElementType() > 2) {
                    path_matrix.m11 = viewWidthRatio2 / viewWidthRatio;
                    path_matrix.m22 = viewHeightRatio2 / viewHeightRatio;
                    path_matrix.offsetX = -offsetX / viewWidthRatio;
                    path_matrix.offsetY = -offsetY / viewHeightRatio;
                    element.drawElement(path_matrix, blankCanvas);
                }
            }
        }

        System.gc();

        if (strokes.size() > 0) {
            Path strokePath = new Path();
            for (int i = 0; i < strokes.size(); i++) {
                Stroke s = strokes.get(i);
                if (globalPaint.getStyle() == Paint.Style.FILL) {
                    globalPaint.setStyle(Paint.Style.STROKE);
                }

                globalPaint.setColor(s.getColor());

                float strokeWidth = s.getWidth() / viewWidthRatio2 < 0.8 ? 0.8f : (s.getWidth() / viewWidthRatio2);
                globalPaint.setStrokeWidth(strokeWidth);
                strokePath.reset();
                int size = s.getPoints().size();
                float startX, startY, endX, endY;

                if (size > 1) {
                    for (int j = 0; j < size - 1; j++) {
                        startX = (s.getPoints().get(j).getX() * scale + offsetX) / viewWidthRatio2;
                        startY = (s.getPoints().get(j).getY() * scale + offsetY) / viewHeightRatio2;
                        endX = (s.getPoints().get(j + 1).getX() * scale + offsetX) / viewWidthRatio2;
                        endY = (s.getPoints().get(j + 1).getY() * scale + offsetY) / viewHeightRatio2;

                        if (j == 0) {
                            strokePath.moveTo(startX, startY);
                            if (size == 2) {
                                strokePath.lineTo(endX, endY);
                            }
                        } else if (j < size - 2) {
                            strokePath.quadTo(startX, startY, (endX + startX) / 2, (endY + startY) / 2);
                        } else if (j == size - 2) {
                            strokePath.quadTo(startX, startY, endX, endY);
                        }
                    }

                    blankCanvas.drawPath(strokePath, globalPaint);
                } else {
                    blankCanvas.drawPoint((s.getPoints().get(0).getX() * scale + offsetX) / viewWidthRatio2,
                            (s.getPoints().get(0).getY() * scale + offsetY) / viewHeightRatio2, globalPaint);
                }
            }
        }

        return dstBmp;
    }

    /**
     * 本地缓存中存在该元素的图片时，用缓存文件替换该元素
     *
     * @param clipGroupId 页组id
     * @param element 需要检查的元素
     * @return 是否已替换
     */
    private boolean checkAndResetElement(String clipGroupId, Element element) {
        // Looks in the group's element directory for a file named after the element id. If found,
        // it builds a replacement from that file, copies the old element's data onto it and drops
        // the old one. Returns false when the directory is unreadable, no file matches, the
        // element is gone or the file cannot be decoded.
        File fileCache = new File(StorageUtil.getGlobalElementFileDir(clipGroupId));
        if (fileCache.exists() && fileCache.canRead()) {
            File realFile = getFileCache(fileCache, element.getId());
            if (realFile == null) {
                return false;
            }

            if (elements != null) {
                for (int i = 0; i < elements.size(); i++) {
                    Element e = elements.get(i);
                    if (!TextUtils.isEmpty(e.getId())
                            && e.getId().equalsIgnoreCase(element.getId())) {
                        Element cache = addElement(realFile.getAbsolutePath(), element.getId(), Screen.screenWidth,
                                Screen.screenHeight, false);
                        if (cache == null) {
                            return false;
                        }
                        // The replacement was appended by addElement, so removing the old element
                        // leaves exactly one entry for this id.
                        elements.remove(element);
                        cache.cloneData(element);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Called once a thumbnail has been stored, so isThumbNeedUpdate stays false until the next
     * dataChanged.
     */
    public void updateThumbGeneratedDate(){
        thumbGeneratedDate = new Date();
    }

    /**
     * Needs an update when no thumbnail was made yet or content changed strictly after it was
     * made.
     */
    public boolean isThumbNeedUpdate(){
        return thumbGeneratedDate == null || lastUpdateDate.after(thumbGeneratedDate);
    }

    /**
     * 获取最小内容矩阵，内容变化后重新计算
     */
    public RectF getMinClipRectF() {
        // An all-zero rectangle counts as not yet computed, so empty bounds are recomputed on
        // every call.
        if(mMinClipRectF.left == 0 && mMinClipRectF.top == 0 && mMinClipRectF.right == 0 && mMinClipRectF.bottom == 0){
            refreshMinClipRectF();
        } else if(mIsMinClipChanged){
            refreshMinClipRectF();
        }
        return mMinClipRectF;
    }

    /**
     * 获取当前页最大导航矩阵
     * <p>由笔迹和元素的边界、定位点以及屏幕区域合并得到，至少包含 (0, 0, 屏幕宽, 屏幕高)
     *
     * @return newMinNavigationRectF
     */
    public RectF getMinNavigationRectF() {

        // Unions stroke path bounds, element rectangles and the top-left navigation corner, then
        // widens the result to contain (0,0) and reach at least the screen size. An empty page
        // gives (0,0,screenWidth,screenHeight). The same RectF is returned each call.
        mNavigationRectF.setEmpty();
        preRectF.setEmpty();

        for (Stroke s : strokes) {
            if (!s.isHasmPath()) {
                s.setPath();
            }

            s.getmPath().computeBounds(preRectF, true);
            if (preRectF.left < mNavigationRectF.left) {
                mNavigationRectF.left = preRectF.left;
            }
            if (preRectF.top < mNavigationRectF.top) {
                mNavigationRectF.top = preRectF.top;
            }
            if (preRectF.right > mNavigationRectF.right) {
                mNavigationRectF.right = preRectF.right;
            }
            if (preRectF.bottom > mNavigationRectF.bottom) {
                mNavigationRectF.bottom = preRectF.bottom;
            }
        }


        for (Element el : elements) {
            RectF rectF = el.getRectF();
            if (mNavigationRectF.left > rectF.left)
                mNavigationRectF.left = rectF.left;
            if (mNavigationRectF.top > rectF.top)
                mNavigationRectF.top = rectF.top;
            if (mNavigationRectF.right < rectF.right)
                mNavigationRectF.right = rectF.right;
            if (mNavigationRectF.bottom < rectF.bottom)
                mNavigationRectF.bottom = rectF.bottom;
        }


        GPoint topLeftPoint = mNavigationRectPoints.getPointTopLeft();
        GPoint bottomRightPoint = mNavigationRectPoints.getPointBottomRight();

        // Only the top-left corner is merged, and only into left and top.
        if (mNavigationRectF.left > topLeftPoint.getX())
            mNavigationRectF.left = topLeftPoint.getX();

        if (mNavigationRectF.left > 0)
            mNavigationRectF.left = 0;

        if (mNavigationRectF.top > topLeftPoint.getY())
            mNavigationRectF.top = topLeftPoint.getY();

        if (mNavigationRectF.top > 0)
            mNavigationRectF.top = 0;

        // Right and bottom never fall below the screen edges, so the navigation area always covers
        // the visible screen.
        if (mNavigationRectF.right < Screen.screenWidth)
            mNavigationRectF.right = Screen.screenWidth;

        if (mNavigationRectF.bottom < Screen.screenHeight)
            mNavigationRectF.bottom = Screen.screenHeight;


        return mNavigationRectF;
    }



    /**
     * 设置最小内容矩阵
     */
    private void refreshMinClipRectF() {
        // Clears the changed flag, then widens the stored rectangle to cover every stroke path and
        // element. It never shrinks, so scaleV2 and clearAllStoke zero it first when bounds must
        // start over.
        mIsMinClipChanged = false;
        /*
         * 设置最小内容矩阵
         */
        RectF rectF = new RectF();
        for (Stroke stroke : strokes) {
            if (!stroke.isHasmPath()) {
                stroke.setPath();
            }
            stroke.getmPath().computeBounds(rectF, true);

            // From a zeroed start, min/max keeps (0,0) inside the result, like the navigation
            // rectangle.
            if (rectF.left < mMinClipRectF.left) {
                mMinClipRectF.left = rectF.left;
            }
            if (rectF.top < mMinClipRectF.top) {
                mMinClipRectF.top = rectF.top;
            }
            if (rectF.right > mMinClipRectF.right) {
                mMinClipRectF.right = rectF.right;
            }
            if (rectF.bottom > mMinClipRectF.bottom) {
                mMinClipRectF.bottom = rectF.bottom;
            }
        }
        for (Element element : elements) {
            RectF elementRectF = element.getRectF();
            if (mMinClipRectF.left > elementRectF.left) {
                mMinClipRectF.left = elementRectF.left;
            }
            if (mMinClipRectF.top > elementRectF.top) {
                mMinClipRectF.top = elementRectF.top;
            }
            if (mMinClipRectF.right < elementRectF.right) {
                mMinClipRectF.right = elementRectF.right;
            }
            if (mMinClipRectF.bottom < elementRectF.bottom) {
                mMinClipRectF.bottom = elementRectF.bottom;
            }
        }
    }


    /**
     * 按矩阵变换定位校正点
     */
    public Point transformNavigationRectRectificationPoint(Matrix matrix) {

        // Applies scale then offset to the stored point in place; each call adds to earlier ones.
        mNavigationRectRectificationPoint.setX(mNavigationRectRectificationPoint.getX() * matrix.m11 + matrix.offsetX);
        mNavigationRectRectificationPoint.setY(mNavigationRectRectificationPoint.getY() * matrix.m22 + matrix.offsetY);

        return mNavigationRectRectificationPoint;
    }

    /**
     * 按矩阵变换最大导航矩阵的四个点
     */
    public void transformNavigationPoint(Matrix matrix) {

        mNavigationRectPoints.convert(matrix);

    }


    /**
     * 偏移记录点
     *
     * @param matrix 变换矩阵
     */
    public void transformRecordPoint(Matrix matrix) {
        // Both record points get the same scale and offset, so getSingleTouchMatrix can read back
        // the combined transform.
        mRecordPoint1.setX(mRecordPoint1.getX() * matrix.m11 + matrix.offsetX);
        mRecordPoint1.setY(mRecordPoint1.getY() * matrix.m22 + matrix.offsetY);

        mRecordPoint2.setX(mRecordPoint2.getX() * matrix.m11 + matrix.offsetX);
        mRecordPoint2.setY(mRecordPoint2.getY() * matrix.m22 + matrix.offsetY);
    }

    /**
     * 刷新变换后的笔记和元素
     */
    public void refreshTransStrokesElements() {
        refreshTransStrokes();
        refreshTransElements();
    }

    /**
     * 复制笔迹并生成变换后的路径
     */
    private void refreshTransStrokes() {
        // Clones every stroke and builds the transformed path on the clone, so the live strokes
        // and their paths stay untouched.
        mTranStrokes.clear();
        for (Stroke stroke : strokes) {
            Stroke stroke1 = stroke.clone();
            stroke1.generateTransPath();
            mTranStrokes.add(stroke1);
        }
    }

    private void refreshTransElements() {
        mTransElements.clear();
        for (Element element : elements) {
            Element element1 = element.clone();
            mTransElements.add(element1);
        }
    }

    public List<Stroke> getTranStrokes() {
        return mTranStrokes;
    }

    public List<Element> getTransElements() {
        return mTransElements;
    }

    /**
     * Empties both transformed copies; the live strokes and elements are not affected.
     */
    public void clearTransStrokesElements() {
        mTransElements.clear();
        mTranStrokes.clear();
    }


    /**
     * 按矩阵变换最大导航点，右上角点不小于屏幕宽度且不大于0高度，左下角点不小于屏幕高度
     *
     * @param matrix 变换矩阵
     */
    public void translateMaxNavigationPoint(Matrix matrix) {

        // Transforms the corner points, then clamps: the first point's x stays at least the screen
        // width and its y at most 0; the second point's y stays at least the screen height. With
        // m11=1.5, offsetX=-200 the point (1080,0) becomes x=1420, kept; with m22=0.5, offsetY=50
        // the second y becomes 1010, raised to 1920.
        float left = mMaxNavigationPoint.getX() * matrix.m11 + matrix.offsetX;
        float top = mMaxNavigationPoint.getY() * matrix.m22 + matrix.offsetY;

        float top2 = mMaxNavigationPoint2.getY() * matrix.m22 + matrix.offsetY;

        if (left < Screen.screenWidth) {
            left = Screen.screenWidth;
        }

        if (top > 0) {
            top = 0;
        }

        mMaxNavigationPoint.setX(left);
        mMaxNavigationPoint.setY(top);


        if (top2 < Screen.screenHeight) {
            top2 = Screen.screenHeight;
        }

        mMaxNavigationPoint2.setY(top2);

    }
}
