/*
 * Draws and serialises an arrow pointing left, up, right or down (direction 0–3) inside the
 * element's bounding box. drawElement maps the box to canvas coordinates through the Matrix,
 * strokes the shaft and fills a triangular head. The head's length scales with the box and the
 * line thickness. getShapeBytes and handleOtherElement write and read the colour, thickness and
 * direction, and the copy methods give a clone its own ArrowElementData. Drawing, copying and
 * serialising all require arrowData to be set.
 */
package com.drarerex.ralsalio.model.shape.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ArrowElementData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.lorrito.datalayer.ByteArrayConvert;

public class ArrowElement extends Element {
    /**
     * Holds colour, thickness and direction; null until set or read from bytes.
     */
    private ArrowElementData arrowData;
    /**
     * Reused across draws, so drawElement resets it before building the head.
     */
    private Path path = new Path();
    private Paint paint = new Paint();

    public ArrowElement() {
        super();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Returns 0 when no data is set, the same value as a left-pointing arrow.
     */
    public int getArrowType() {
        if (null == arrowData) {
            return 0;
        }
        return arrowData.getDirection();
    }

    public void setArrowData(ArrowElementData arrowData) {
        this.arrowData = arrowData;
    }

    @Override
    public Element copyElement() {
        Element copyThis = super.copyElement();
        if (copyThis instanceof ArrowElement) {
            ArrowElement arrowElement = (ArrowElement) copyThis;
            // Deep copy, so changing the clone's colour or direction leaves this arrow unchanged.
            arrowElement.setArrowData(this.arrowData.copy());
        }
        return copyThis;
    }

    @Override
    public void drawElement(Matrix matrix, Canvas cacheCanvas) {
        // Converts model position and size to canvas units by subtracting the matrix offset and
        // dividing by the scale, e.g. locationX 300, offsetX 100 and m11 2 give translateX 100.
        float translateX = (this.getLocationX() - matrix.offsetX) / matrix.m11;
        float translateY = (this.getLocationY() - matrix.offsetY) / matrix.m22;
        float Width = this.getWidth() / matrix.m11;
        float Height = this.getHeight() / matrix.m22;

        paint.setColor(arrowData.getColor());
        // Thickness scales with the x scale only and is never drawn thinner than 1 px.
        double strokeWidth = arrowData.getTickness() / matrix.m11;

        if (strokeWidth < 1.0) strokeWidth = 1.0;//最细是1
        paint.setStrokeWidth((float) strokeWidth);

        path.reset();

        //箭头长度依赖于形状
        int adorment;
        boolean vertical = false;
        // The head length starts at an eighth of the box along the arrow's axis. Unknown
        // directions start at 0 and draw nothing, since the second switch adds no path.
        switch (arrowData.getDirection()) {
            case 0:
                adorment = (int) (Width / 8);
                break;
            case 1:
                adorment = (int) (Height / 8);
                vertical = true;
                break;
            case 2:
                adorment = (int) (Width / 8);
                break;
            case 3:
                adorment = (int) (Height / 8);
                vertical = true;
                break;
            default:
                adorment = 0;
                break;
        }
        //计算箭头长度
        if (adorment > arrowData.getTickness() * 5) {
            // Clamp the head to 2–5 times the thickness, then cap it at a quarter of the axis
            // length. E.g. Width 200 and thickness 3: 25 is cut to 15, which is below the 50 cap,
            // so the head half-height is 7.
            adorment = (int) (arrowData.getTickness() * 5);
        } else if (adorment < arrowData.getTickness() * 2) {
            // The cast binds to getTickness() before doubling, so a thickness of 2.5 gives 4, not
            // 5.
            adorment = (int) arrowData.getTickness() * 2;
        }
        if (vertical) {
            if (adorment > Height / 4) {
                adorment = (int) (Height / 4);
            }
        } else {
            if (adorment > Width / 4) {
                adorment = (int) (Width / 4);
            }
        }

        //箭头高度是箭头长度的一半
        int adormentHeight = adorment / 2;
        // Reset to STROKE because the previous draw left this shared paint in FILL mode.
        paint.setStyle(Paint.Style.STROKE);
        switch (arrowData.getDirection()) {
            case 0://←
                // The shaft runs from the head's base to the right edge, and the tip sits on the
                // left edge.
                float x = adorment + translateX;
                float y = translateY + Height / 2;
                cacheCanvas.drawLine(x, y, translateX + Width, y, paint);
                path.moveTo(translateX, y);
                path.lineTo(x, y - adormentHeight);
                path.lineTo(x, y + adormentHeight);
                path.close();
                break;
            case 1://↑
                float x1 = translateX + Width / 2;
                float y2 = adorment + translateY;
                cacheCanvas.drawLine(x1, translateY + Height, x1, y2, paint);
                path.moveTo(x1, translateY);
                path.lineTo(x1 + adormentHeight, y2);
                path.lineTo(x1 - adormentHeight, y2);
                path.close();
                break;
            case 2:// ->注意canvas的y轴是向下的
                float y3 = translateY + Height / 2;
                float x2 = Width + translateX - adorment;
                cacheCanvas.drawLine(translateX, y3, x2, y3, paint);
                path.moveTo(translateX + Width, y3);
                path.lineTo(x2, y3 - adormentHeight);
                path.lineTo(x2, y3 + adormentHeight);
                path.close();
                break;
            case 3:// ↓
                float x3 = translateX + Width / 2;
                float y4 = translateY + Height - adorment;
                cacheCanvas.drawLine(x3, translateY, x3, y4, paint);
                path.moveTo(x3, translateY + Height);
                path.lineTo(x3 + adormentHeight, y4);
                path.lineTo(x3 - adormentHeight, y4);
                path.close();
                break;
        }

        // The filled head covers the end of the stroked shaft and makes the triangle solid.
        paint.setStyle(Paint.Style.FILL);
        cacheCanvas.drawPath(path, paint);
    }

    @Override
    protected byte[] getShapeBytes() {
        // 16 bytes. handleOtherElement reads the colour from bytes 0–3 with alpha first, the
        // thickness double at offset 4 and the direction int at offset 12.
        byte[] datas = new byte[1 + 4 + 1 + 1 + 3 + 2 + 2 + 1 + 1];
        // Eight hex digits keep the ARGB order, e.g. 0xFF00FF00 becomes ff00ff00.
        byte[] colorBytes = hexStringToByteArray(String.format("%08x", arrowData.getColor()));
        byte[] widthBytes = ByteArrayConvert.doubleToBytes(arrowData.getTickness());
        byte[] directionBytes = ByteArrayConvert.intToBytes(arrowData.getDirection());

        int allIndex = 0;
        System.arraycopy(colorBytes, 0, datas, allIndex, colorBytes.length);

        allIndex += colorBytes.length;
        System.arraycopy(widthBytes, 0, datas, allIndex, widthBytes.length);

        allIndex += widthBytes.length;
        System.arraycopy(directionBytes, 0, datas, allIndex, directionBytes.length);
        return datas;
    }

    @Override
    public ElementData getShapeElementData() {
        return this.arrowData;
    }

    @Override
    public void handleCloneElement(Element copy) {
        if (copy instanceof ArrowElement) {
            ArrowElement arrowElement = (ArrowElement) copy;
            arrowElement.setArrowData(this.arrowData.copy());
        }
    }

    @Override
    public void handleOtherElement(int type, byte[] data) {
        // Bytes for other element types are ignored; missing data is created first.
        if (type == this.getElementType()) {
            if (this.arrowData == null) {
                this.arrowData = new ArrowElementData();
            }
            this.arrowData.setElementType(4);
            // The stored order is A, R, G, B, so data[0] is passed as alpha.
            int color = this.composeColor(data[1], data[2], data[3], data[0]);
            double lineWidth = ByteArrayConvert.bytesToDouble(data, 4);
            int direction = ByteArrayConvert.bytesToInt(data, 12);
            this.arrowData.setColor(color);
            this.arrowData.setTickness(lineWidth);
            this.arrowData.setDirection(direction);
        }
    }

    public ArrowElement(com.lorrito.datalayer.share.Element element, MetaData metaData) {
        super(element, metaData);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    //组合为ARGB颜色值
    private int composeColor(int r, int g, int b, int a) {
        // The masks drop Java's byte sign extension: byte 0xFF arrives as -1, and (-1 << 16) &
        // 0x00FF0000 yields 0x00FF0000.
        int rr = (r << 16) & 0x00FF0000;
        int gg = (g << 8) & 0x0000FF00;
        int bb = b & 0x000000FF;
        int aa = (a << 24) & 0xFF000000;
        return rr | aa | gg | bb;
    }
}
