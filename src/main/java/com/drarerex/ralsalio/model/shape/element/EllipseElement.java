/*
 * Draws and serialises an ellipse outline inscribed in the element's bounding box. drawElement
 * converts the box to canvas coordinates with the Matrix and strokes an oval. getShapeBytes and
 * handleOtherElement write and read colour and thickness, and the copy methods give each clone its
 * own EllipseElementData.
 */
package com.drarerex.ralsalio.model.shape.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.EllipseElementData;
import com.lorrito.datalayer.ByteArrayConvert;

public class EllipseElement extends Element {
    /**
     * Null until set or read from bytes; drawing, copying and serialising require it.
     */
    private EllipseElementData ellipseData;
    /**
     * Stays in STROKE style, so the oval is outlined, not filled.
     */
    private Paint paint = new Paint();

    public EllipseElement() {
        super();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setEllipseData(EllipseElementData ellipseData) {
        this.ellipseData = ellipseData;
    }

    @Override
    public Element copyElement() {
        Element copyThis = super.copyElement();
        if (copyThis instanceof EllipseElement) {
            EllipseElement ellipseElement = (EllipseElement) copyThis;
            ellipseElement.setEllipseData(this.ellipseData.copy());
        }
        return copyThis;
    }

    @Override
    public void drawElement(Matrix matrix, Canvas cacheCanvas) {
        // Example: locationY 500, offsetY 100 and m22 4 give translateY 100, and a height of 200
        // becomes 50.
        float translateX = (this.getLocationX() - matrix.offsetX) / matrix.m11;
        float translateY = (this.getLocationY() - matrix.offsetY) / matrix.m22;
        float Width = this.getWidth() / matrix.m11;
        float Height = this.getHeight() / matrix.m22;

        paint.setColor(ellipseData.getColor());
        double strokeWidth = ellipseData.getTickness() / matrix.m11;

        // Thickness follows the x scale only, floored at 1 px.
        if (strokeWidth < 1.0) strokeWidth = 1.0;//最细是1
        paint.setStrokeWidth((float) strokeWidth);
        // The box bounds the oval, so its width and height are the ellipse's two diameters.
        cacheCanvas.drawOval(translateX, translateY, translateX + Width, translateY + Height, paint);
    }

    @Override
    protected byte[] getShapeBytes() {
        // 12 bytes: the colour from offset 0, then the thickness double, matching the offsets 0–3
        // and 4 that handleOtherElement reads.
        byte[] datas = new byte[1 + 4 + 1 + 1 + 3 + 2];
        byte[] colorBytes = hexStringToByteArray(String.format("%08x", ellipseData.getColor()));
        byte[] widthBytes = ByteArrayConvert.doubleToBytes(ellipseData.getTickness());

        int allIndex = 0;
        System.arraycopy(colorBytes, 0, datas, allIndex, colorBytes.length);

        allIndex += colorBytes.length;
        System.arraycopy(widthBytes, 0, datas, allIndex, widthBytes.length);

        return datas;
    }

    @Override
    public ElementData getShapeElementData() {
        return this.ellipseData;
    }

    @Override
    public void handleCloneElement(Element copy) {
        if (copy instanceof EllipseElement) {
            EllipseElement ellipseElement = (EllipseElement) copy;
            // Deep copy, so the clone owns its own colour and thickness.
            ellipseElement.setEllipseData(this.ellipseData.copy());
        }
    }

    @Override
    public void handleOtherElement(int type, byte[] data) {
        // Bytes for other element types are ignored; missing data is created first.
        if (type == this.getElementType()) {
            if (this.ellipseData == null) {
                this.ellipseData = new EllipseElementData();
            }
            this.ellipseData.setElementType(4);
            // The stored order is A, R, G, B, so data[0] becomes alpha.
            int elementColor = this.composeColor(data[1], data[2], data[3], data[0]);
            double elementWidth = ByteArrayConvert.bytesToDouble(data, 4);
            this.ellipseData.setColor(elementColor);
            this.ellipseData.setTickness(elementWidth);
        }
    }

    public EllipseElement(com.lorrito.datalayer.share.Element element, MetaData metaData) {
        super(element, metaData);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    //组合为ARGB颜色值
    private int composeColor(int r, int g, int b, int a) {
        // Masking strips byte sign extension, e.g. byte 0x80 (-128) gives 0x00800000 here.
        int rr = (r << 16) & 0x00FF0000;
        int gg = (g << 8) & 0x0000FF00;
        int bb = b & 0x000000FF;
        int aa = (a << 24) & 0xFF000000;
        return rr | aa | gg | bb;
    }
}
