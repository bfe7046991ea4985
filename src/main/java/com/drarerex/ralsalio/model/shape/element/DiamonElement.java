/*
 * Draws and serialises a diamond outline whose four corners sit at the midpoints of the edges of
 * the element's bounding box. drawElement maps the box through the Matrix and strokes the path.
 * getShapeBytes and handleOtherElement write and read only colour and thickness. The copy methods
 * give a clone its own DiamondElementData, which must be set before drawing, copying or
 * serialising.
 */
package com.drarerex.ralsalio.model.shape.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.DiamondElementData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.lorrito.datalayer.ByteArrayConvert;

public class DiamonElement extends Element {
    private DiamondElementData diamondData;
    /**
     * Reused for every draw and reset before the corners are added.
     */
    private Path path = new Path();
    private Paint paint = new Paint();

    public DiamonElement() {
        super();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setDiamondData(DiamondElementData diamondData) {
        this.diamondData = diamondData;
    }

    @Override
    public Element copyElement() {
        Element copyThis = super.copyElement();
        if (copyThis instanceof DiamonElement) {
            DiamonElement diamonElement = (DiamonElement) copyThis;
            diamonElement.setDiamondData(this.diamondData.copy());
        }
        return copyThis;
    }

    @Override
    public void drawElement(Matrix matrix, Canvas cacheCanvas) {
        float translateX = (this.getLocationX() - matrix.offsetX) / matrix.m11;
        float translateY = (this.getLocationY() - matrix.offsetY) / matrix.m22;
        float Width = this.getWidth() / matrix.m11;
        float Height = this.getHeight() / matrix.m22;

        paint.setColor(diamondData.getColor());
        // Thickness scales with the x scale only and is floored at 1 px.
        double strokeWidth = diamondData.getTickness() / matrix.m11;

        if (strokeWidth < 1.0) {
            strokeWidth = 1.0;//最细是1
        }
        paint.setStrokeWidth((float) strokeWidth);

        path.reset();

        // Corners go top, right, bottom, left; e.g. a box at (0,0) sized 100 by 60 gives (50,0),
        // (100,30), (50,60), (0,30).
        path.moveTo(translateX + Width / 2, translateY);
        path.lineTo(translateX + Width, translateY + Height / 2);
        path.lineTo(translateX + Width / 2, translateY + Height);
        path.lineTo(translateX, translateY + Height / 2);
        path.close();
        cacheCanvas.drawPath(path, paint);
    }

    @Override
    protected byte[] getShapeBytes() {
        // 12 bytes: the colour from offset 0 and the thickness double right after it, which
        // handleOtherElement reads back from bytes 0–3 and offset 4.
        byte[] datas = new byte[1 + 4 + 1 + 1 + 3 + 2];
        byte[] colorBytes = hexStringToByteArray(String.format("%08x", diamondData.getColor()));
        byte[] widthBytes = ByteArrayConvert.doubleToBytes(diamondData.getTickness());

        int allIndex = 0;
        System.arraycopy(colorBytes, 0, datas, allIndex, colorBytes.length);

        allIndex += colorBytes.length;
        System.arraycopy(widthBytes, 0, datas, allIndex, widthBytes.length);

        return datas;
    }

    @Override
    public ElementData getShapeElementData() {
        return this.diamondData;
    }

    @Override
    public void handleCloneElement(Element copy) {
        if (copy instanceof DiamonElement) {
            DiamonElement diamonElement = (DiamonElement) copy;
            // Deep copy, so the clone's colour and thickness change independently.
            diamonElement.setDiamondData(this.diamondData.copy());
        }
    }

    @Override
    public void handleOtherElement(int type, byte[] data) {
        // Bytes for other element types leave the data unchanged; missing data is created first.
        if (type == this.getElementType()) {
            if (this.diamondData == null) {
                this.diamondData = new DiamondElementData();
            }
            this.diamondData.setElementType(4);
            // The stored order is A, R, G, B, so data[0] becomes alpha.
            int elementColor = this.composeColor(data[1], data[2], data[3], data[0]);
            double elementWidth = ByteArrayConvert.bytesToDouble(data, 4);
            this.diamondData.setColor(elementColor);
            this.diamondData.setTickness(elementWidth);
        }
    }

    public DiamonElement(com.lorrito.datalayer.share.Element element, MetaData metaData) {
        super(element, metaData);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    //组合为ARGB颜色值
    private int composeColor(int r, int g, int b, int a) {
        // Masking strips byte sign extension, so each channel lands in its own 8 bits.
        int rr = (r << 16) & 0x00FF0000;
        int gg = (g << 8) & 0x0000FF00;
        int bb = b & 0x000000FF;
        int aa = (a << 24) & 0xFF000000;
        return rr | aa | gg | bb;
    }
}
