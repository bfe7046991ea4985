/*
 * Holds one pen stroke as a list of points, plus the Android Path objects used to draw it. While
 * drawing, addPoint grows the stroke: it filters out points that are closer than the stroke width,
 * smooths the line with quadratic curves that end at segment midpoints, and widens the min/max
 * bounds. The setPath methods rebuild mPath, and the matrix variants move the stored points in
 * place by a scale and an offset. drawPathByMatrix and generateTransPath(Matrix) build separate
 * paths instead. getDataLayerStroke and the data-layer constructor convert points between screen
 * pixels and the resolution carried by MetaData, and colours between an int and the data-layer
 * form.
 */
package com.drarerex.ralsalio.model.bean;

import android.graphics.Path;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.GStroke;
import com.lorrito.datalayer.ByteArrayConvert;
import com.lorrito.datalayer.share.Guid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stroke points are kept in screen pixels. The bounds are widened as points are added and are
 * reset only by the matrix-based setPath methods.
 */
public class Stroke extends GStroke<Point> implements Serializable {


    /**
     * A random UUID string by default; clone and the data-layer constructor carry an existing id
     * over, so a copied or loaded stroke keeps the same identity.
     */
    private String id;
    private float width;
    private int color;
    private int type;
    /**
     * A transformed copy of the stroke, split into several Path pieces by drawPathByMatrix, which
     * clears and refills it on every call.
     */
    private List<Path> clearPaths;
    /**
     * Bounding box of the points, widened by setMaxMinPoint; min starts high and max starts at
     * zero, so the first point sets both ends.
     */
    private Float minX , maxX,minY, maxY;
    /**
     * True once mPath has been built by addPoint or a setPath method; resetHasPath clears it.
     */
    private boolean hasmPath = false;
    private Path mPath;
    private boolean hasClearPath = false;

    public boolean isDelete = false;  //标记笔迹是否被删除
    /**
     * Stored and returned as given; nothing in this class reads it.
     */
    private Matrix mSelectLoopMatrix = new Matrix();

    //临时变量，不能拿来存储有用信息
    //辅助进行缩放变换
    private float[] values = new float[9];
    private Path mTransPath = new Path();
    /**
     * Set once mTransPath has been built; getTransPath builds the path only while this is false.
     */
    private boolean mIsTransPathGenerated;
    public Stroke() {
        clearPaths = new ArrayList<>();
        minX = 100000f;
        maxX = 0f;
        minY = 100000f;
        maxY = 0f;
        mPath = new Path();
        hasmPath = false;
        hasClearPath = false;
        isDelete = false;
        id = UUID.randomUUID().toString();
    }

    /**
     * Euclidean distance in pixels, used by addPoint to decide whether a new point is too close to
     * the previous one.
     */
    private float distance(Point point, Point tmp) {
        return (float) Math.sqrt(Math.pow(point.getX() - tmp.getX(), 2) + Math.pow(point.getY() - tmp.getY(), 2));
    }

    /**
     * String转byte[]
     * @param s
     * @return
     */
    private byte[] hexStringToByteArray(String s) {
        // Reads two hex digits per byte, high digit first; for example, "ff11" gives the bytes
        // 0xFF and 0x11. getDataLayerStroke passes an 8-digit string, so four bytes come out.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }


    /**
     * Resets the bounds before the matrix setPath methods recompute them from the moved points.
     */
    private void initMaxMinPoint(){
        maxX = 0f;
        minX = 1000000f;
        maxY = 0f;
        minY = 1000000f;
    }
    private void setMaxMinPoint(Point point){
        if (point.getX() > maxX) {
            maxX = point.getX();
        }
        if (point.getX() < minX) {
            minX = point.getX();
        }
        if (point.getY() > maxY) {
            maxY = point.getY();
        }
        if (point.getY() < minY) {
            minY = point.getY();
        }
    }

    /**
     * 采用二阶贝塞尔曲线对point点进行二次插值
     *
     * @param point
     * @param isLast 是否最后一笔
     */
    public void addPoint(Point point, boolean isLast) {
        // A point within width + 0.2 pixels of the previous one is dropped mid-stroke; if it is
        // the final point, it replaces the previous one instead. For example, with width 2, a
        // point 1.5 away (under 2.2) is skipped.
        if (getPoints().size() > 0) { //笔迹的长度必须要大于笔迹宽度
            GPoint tmp = getPoints().get(getPoints().size()-1);
            if (distance(point, (Point) tmp) < width+0.2 && !isLast) {
                return;
            } else if (distance(point, (Point) tmp) < width+0.2 && isLast) {
                int index = getPoints().size() - 1;
                if (index > -1) {
                    getPoints().remove(index);
                }
            }
        }
        getPoints().add(point);

        setMaxMinPoint(point);
        // For a one-point stroke, moveTo and lineTo at the same spot give a zero-length segment.
        if(getPoints().size() == 1){
            mPath.reset();
            mPath.moveTo(point.getX(),point.getY());
            mPath.lineTo(point.getX(),point.getY());
        }else {
            // Mid-stroke, the previous point is the control point and the curve ends halfway to
            // the new point; for example, previous (0,0) and new (10,4) end the curve at (5,2).
            // The final point ends its curve exactly on itself, so the stroke reaches its last
            // point.
            if (!isLast) {
                GPoint p0 = getPoints().get(getPoints().size() - 2);
                GPoint p1 = getPoints().get(getPoints().size() - 1);
                mPath.quadTo(p0.getX(),p0.getY(),(p0.getX()+p1.getX())/2,(p0.getY()+p1.getY())/2);
            }else {
                GPoint p0 = getPoints().get(getPoints().size() - 2);
                GPoint p1 = getPoints().get(getPoints().size() - 1);
                mPath.quadTo(p0.getX(),p0.getY(),p1.getX(),p1.getY());
            }
        }
        hasmPath = true;
    }


    /**
     *  变换点后生产path
     * @param transMatrix
     */
    public void drawPathByMatrix(Matrix transMatrix) {
        // Points are cloned before they are transformed, so the stored points stay untouched; each
        // x becomes x*m11+offsetX and each y becomes y*m22+offsetY.
        clearPaths.clear();
        if (getPoints().size() == 1) {
            GPoint tmp = getPoints().get(0).clonePoint();
            tmp.setX(tmp.getX() * transMatrix.m11 + transMatrix.offsetX);
            tmp.setY(tmp.getY() * transMatrix.m22 + transMatrix.offsetY);
            Path path = new Path();
            path.moveTo(tmp.getX(), tmp.getY());
            path.lineTo(tmp.getX(), tmp.getY());
            clearPaths.add(path);
            return;
        }
        Path path = new Path();
        for (int i = 0; i < getPoints().size() - 1; i++) {
            GPoint p0 = getPoints().get(i).clonePoint();
            GPoint p1 = getPoints().get(i + 1).clonePoint();
            p0.setX(p0.getX() * transMatrix.m11 + transMatrix.offsetX);
            p0.setY(p0.getY() * transMatrix.m22 + transMatrix.offsetY);
            p1.setX(p1.getX() * transMatrix.m11 + transMatrix.offsetX);
            p1.setY(p1.getY()  * transMatrix.m22 + transMatrix.offsetY);

            if (i == 0) {
                path.reset();
                path.moveTo(p0.getX(), p0.getY());
            }
            // With exactly two points the piece is a straight line, and setPath() also rebuilds
            // mPath from the untransformed points.
            if (getPoints().size() == 2 && i == 0) {
                path.lineTo(p1.getX(), p1.getY());
                setPath();
            } else if (i < getPoints().size() - 2) {
                path.quadTo(p0.getX(), p0.getY(), (p0.getX() + p1.getX()) / 2, (p0.getY() + p1.getY()) / 2);
            } else {
                path.quadTo(p0.getX(), p0.getY(), p1.getX(), p1.getY());
            }

            // Every tenth segment, the current piece is stored and a new one starts at the same
            // midpoint, so the pieces join up. With 25 points the split happens at i = 10 and i =
            // 20, giving three paths.
            if (i > 0 && i % 10 == 0 && i < getPoints().size() - 2) {
                clearPaths.add(path);
                path = new Path();
                path.reset();
                path.moveTo((p0.getX() + p1.getX()) / 2, (p0.getY() + p1.getY()) / 2);
            }
        }
        clearPaths.add(path);
        hasClearPath = true;
    }


    /**
     *  变换点后生产path
     * @param transMatrix
     */
    public void generateTransPath(Matrix transMatrix) {
        // Unlike drawPathByMatrix, this transforms the stored points in place, so each call moves
        // the stroke again; the path joins the points with straight lines rather than curves.
        mTransPath.reset();

        GPoint currentPoint;
        for (int i = 0; i < getPoints().size(); i++) {
            currentPoint = getPoints().get(i);
            currentPoint.setX(currentPoint.getX() * transMatrix.m11 + transMatrix.offsetX);
            currentPoint.setY(currentPoint.getY() * transMatrix.m22 + transMatrix.offsetY);

            if (i == 0) {
                mTransPath.moveTo(currentPoint.getX(), currentPoint.getY());
            } else {
                mTransPath.lineTo(currentPoint.getX(), currentPoint.getY());
            }
        }
        mIsTransPathGenerated = true;
    }


    public List<Path> getClearPath() {
        return clearPaths;
    }

    public int getColor() {
        return color;
    }

    /**
     * The width is copied to both width and height. The colour goes through its 8-digit hex form:
     * 0xFF112233 becomes "ff112233", then the bytes FF 11 22 33, which ByteArrayConvert packs into
     * an int.
     */
    public com.lorrito.datalayer.share.Stroke getDataLayerStroke(MetaData metaData) {
        com.lorrito.datalayer.share.Stroke stroke = new com.lorrito.datalayer.share.Stroke();
        stroke.height = stroke.width = width;
        stroke.fillColor = 0;
        stroke.shapeMode = 0;
        String hexColor = String.format("%08x", getColor());
        stroke.isHighlighter = 0;
        stroke.fitToCurve = 1;
        stroke.color = ByteArrayConvert.bytesToInt(hexStringToByteArray(hexColor));
        stroke.id = new Guid(id);
        stroke.points = new com.lorrito.datalayer.share.Point[getPoints().size()];
        // For example, with screenWidth 1080 and a MetaData width of 1920, x = 540 becomes 960;
        // the data-layer constructor reverses this scaling.
        for (int i = 0; i < getPoints().size(); i++) {
            stroke.points[i] = new com.lorrito.datalayer.share.Point();
            //屏幕坐标换算为绘制分辨率下的坐标
            stroke.points[i].x = getPoints().get(i).getX() * metaData.getWidth() / Screen.screenWidth;
            stroke.points[i].y = getPoints().get(i).getY() * metaData.getHeight() / Screen.screenHeight;
        }
        return stroke;
    }


    public String getId() {
        return id;
    }

    public Float getMaxX() {
        return maxX;
    }

    public Float getMaxY() {
        return maxY;
    }

    public Float getMinX() {
        return minX;
    }

    public Float getMinY() {
        return minY;
    }

    public Matrix getSelectLoopMatrix() {
        return mSelectLoopMatrix;
    }

    /**
     * Builds the straight-line path from the current points on first use; later calls return the
     * cached path.
     */
    public Path getTransPath() {
        if (mIsTransPathGenerated)
            return mTransPath;
        else {
            generateTransPath();
            return mTransPath;
        }

    }

    public int getType() {
        return type;
    }

    public Float getWidth() {
        return width;
    }

    public Path getmPath() {
        return mPath;
    }

    public boolean isHasClearPath() {
        return hasClearPath;
    }

    public boolean isHasmPath() {
        return hasmPath;
    }

    /**
     * Clears only the flag; mPath itself keeps its contents.
     */
    public void resetHasPath() {
        hasmPath = false;
    }


    public void setColor(int color) {
        this.color = color;
    }


    public void setHasClearPath(boolean hasClearPath) {
        this.hasClearPath = hasClearPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Uses only the scale and translate entries of the Android matrix. The points are moved in
     * place and the bounds are recomputed from their new positions. The path ends at the midpoint
     * of the last two points, not at the last point itself.
     */
    public void setPath(android.graphics.Matrix matrix){
        mPath.reset();
        matrix.getValues(values);
        initMaxMinPoint();
        for (int i = 0; i < getPoints().size(); i++) {
            Point tmp = getPoints().get(i);
            tmp.setX(tmp.getX()*values[android.graphics.Matrix.MSCALE_X]+values[android.graphics.Matrix.MTRANS_X]);
            tmp.setY(tmp.getY()*values[android.graphics.Matrix.MSCALE_Y]+values[android.graphics.Matrix.MTRANS_Y]);
            setMaxMinPoint(tmp);
            if(i == 0){
                mPath.moveTo(tmp.getX(),tmp.getY());
            }else {
                Point tmp2 = getPoints().get(i - 1);
                mPath.quadTo(tmp2.getX(),tmp2.getY(),(tmp2.getX()+tmp.getX())/2,(tmp2.getY()+tmp.getY())/2);
            }
        }
        hasmPath = true;
    }

    /**
     * Stores clones, so later changes to the caller's points don't move this stroke; mPath and the
     * bounds are not rebuilt here.
     */
    public void setPoints( List<Point> points){
        getPoints().clear();
        for(int i = 0;i<points.size();i++){
            Point point = (Point) points.get(i).clone();
            getPoints().add(point);
        }
    }

    public void setSelectLoopMatrix(Matrix selectLoopMatrix) {
        mSelectLoopMatrix = selectLoopMatrix;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Unboxes the argument, so a null width throws NullPointerException.
     */
    public void setWidth(Float width) {
        this.width = width;
    }


    /**
     * Rebuilds the copy through addPoint and flags the last point, so the copy's points and bounds
     * go through the same close-point filtering as live drawing.
     */
    @Override
    public Stroke clone() {
        Stroke stroke = new Stroke();
        stroke.setColor(this.color);
        stroke.setType(this.type);
        stroke.setWidth(this.width);
        //注意这里必须要将这个笔画的id保持和原有的一致
        stroke.setId(this.id);
        for (int i = 0; i < getPoints().size(); i++) {
            if (i < getPoints().size() - 1) {
                stroke.addPoint(getPoints().get(i).clonePoint(), false);
            } else {
                stroke.addPoint(getPoints().get(i).clonePoint(), true);
            }
        }

        // The clone takes a copy of this stroke's Path rather than the one just built from its
        // points.
        stroke.mPath = new Path(this.mPath);
        return stroke;
    }

    public void setWidth(float width) {
        this.width = width * 1.0f;
    }

    public void generateTransPath() {
        mTransPath.reset();

        GPoint currentPoint;
        for (int i = 0; i < getPoints().size(); i++) {
            currentPoint = getPoints().get(i);
            if (i == 0) {
                mTransPath.moveTo(currentPoint.getX(), currentPoint.getY());
            } else {
                mTransPath.lineTo(currentPoint.getX(), currentPoint.getY());
            }
        }
        mIsTransPathGenerated = true;
    }


    /**
     * Adds the given Point objects as they are, without addPoint's filtering, so the bounds stay
     * at their initial values. setPath() then builds mPath from these points.
     */
    @Override
    public Object clone(List<Point> points) {
        Stroke stroke = new Stroke();
        stroke.getPoints().addAll(points);
        stroke.setColor(this.getColor());
        stroke.setType(this.getType());
        stroke.setWidth(this.getWidth());
        stroke.setPath();
        return stroke;
    }

    /**
     * Each channel is masked after shifting because Java bytes are signed: a byte of -1 shifted
     * left by 16 is 0xFFFF0000, and the mask leaves 0x00FF0000.
     */
    private int getIntFromColor(int Red, int Green, int Blue,int alpha){
        Red = (Red << 16) & 0x00FF0000; //Shift red 16-bits and mask out other stuff
        Green = (Green << 8) & 0x0000FF00; //Shift Green 8-bits and mask out other stuff
        alpha = (alpha << 24) & 0xFF000000;
        Blue = Blue & 0x000000FF; //Mask out anything not blue.
        return Red | Green | Blue | alpha;
    }
    /**
     * Takes byte 0 of the unpacked colour as alpha and bytes 1 to 3 as red, green and blue. Points
     * are scaled back from the MetaData resolution to screen pixels and fed through addPoint, so
     * close points are filtered and the bounds and mPath are built.
     */
    public Stroke(com.lorrito.datalayer.share.Stroke stroke, MetaData metaData) {
        this();
        this.id = stroke.id.toString();
        //设置颜色
        byte[] bytes = ByteArrayConvert.intToBytes(stroke.color);
        final int color = getIntFromColor(bytes[1],bytes[2],bytes[3],bytes[0]);
        this.setColor(color);
        //设置宽度
        this.setWidth((float) stroke.width );
        for (int i = 0; i < stroke.points.length; i++) {
            Point point = new Point();
            //Screen.screenWidth 是实际手机分辨率比如1080p，stroke.points[i].x是基于metaData.getWidth(),metaData.getWidth()是绘制分辨率
            point.setX(stroke.points[i].x * Screen.screenWidth / metaData.getWidth());
            //Screen.screenHeight 是实际手机分辨率比如1080p，stroke.points[i].y是基于metaData.getHeight(),metaData.getHeight()是绘制分辨率
            point.setY(stroke.points[i].y * Screen.screenHeight / metaData.getHeight());
            if(i < stroke.points.length-1){
                this.addPoint(point,false);
            }else {
                this.addPoint(point,true);
            }
        }
    }

    /**
     * Works like the Android-matrix version but reads m11, m22, offsetX and offsetY directly.
     */
    public void setPath(Matrix matrix) {
        mPath.reset();
        initMaxMinPoint();
        for (int i = 0; i < getPoints().size(); i++) {
            Point point = getPoints().get(i);
            point.setX(point.getX()*matrix.m11+matrix.offsetX);
            point.setY(point.getY()*matrix.m22+matrix.offsetY);
            setMaxMinPoint(point);
            if (i == 0) {
                mPath.moveTo(point.getX(), point.getY());
            } else {
                Point point1 = getPoints().get(i - 1);
                mPath.quadTo(point1.getX(), point1.getY(), (point.getX()+ point1.getX())/2, (point.getY() + point1.getY())/2);
            }
        }
        hasmPath = true;
    }

    /**
     * Rebuilds mPath from the current points without moving them or touching the bounds.
     */
    public void setPath() {
        //重新生成变换路径
        mPath.reset();
        for (int i = 0; i < getPoints().size(); i++) {
            Point point = getPoints().get(i);
            if (i == 0) {
                mPath.moveTo(point.getX(), point.getY());
            } else {
                Point point1 = getPoints().get(i - 1);
                mPath.quadTo(point1.getX(), point1.getY(), (point.getX()+ point1.getX())/2, (point.getY() + point1.getY())/2);
            }
        }
        hasmPath = true;
    }
}
