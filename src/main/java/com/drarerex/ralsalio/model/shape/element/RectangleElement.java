/*
 * Draws a stroked rectangle, square or rounded, scaled by the view matrix, and converts its color,
 * thickness and corner setting to and from a 16-byte record. handleOtherElement fills elementData
 * from that record, creating it when the shared-element constructor left it null. drawElement,
 * getShapeBytes and the copy methods then read it. Both copy paths hand the new element the result
 * of elementData.copy() rather than this instance's reference.
 */
package com.drarerex.ralsalio.model.shape.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.RectangleElementData;
import com.lorrito.datalayer.ByteArrayConvert;

/**
 * The no-arg constructor creates the data; the constructor taking a shared element leaves it null
 * until handleOtherElement or setRectangleData sets it.
 */
public class RectangleElement extends Element {
  private Path path;
  private Paint paint;
  /**
   * Reused by every rounded-corner draw; its four edges are overwritten each time before drawing.
   */
  private RectF rect = new RectF();
  private RectangleElementData elementData;
  public  RectangleElement(){
    path=new Path();
    paint=new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    elementData = new RectangleElementData();
  }

  public void setRectangleData(RectangleElementData elementData) { this.elementData = elementData; }

  @Override
  public Element copyElement() {
    // super.copyElement creates the new element, and the type check guards the cast before its
    // data is replaced with a copy of this element's.
    Element element = super.copyElement();
    if (element instanceof RectangleElement){
      RectangleElement e = (RectangleElement) element;
      e.setRectangleData(elementData.copy());
    }
    return element;
  }

  @Override
  public void drawElement(Matrix matrix,Canvas canvas) {
    // Screen position is the model position minus the matrix offset, divided by the scale for that
    // axis.
    float left = (getLocationX() - matrix.offsetX) / matrix.m11;
    float top = (getLocationY() - matrix.offsetY) / matrix.m22;

    float width = getWidth() / matrix.m11;
    float height = getHeight() / matrix.m22;
    int color = elementData.getColor();
    paint.setColor(color);
    // Stroke width divides by m11 and is raised to one pixel when the result falls below that.
    double tickness = elementData.getTickness() / matrix.m11;
    if (tickness < 1){
      tickness = 1;
    }
    paint.setStrokeWidth((float) tickness);

    // Any positive corner value draws the same 15-pixel radius regardless of the value or the
    // zoom; zero or a negative value draws a square-cornered closed path instead.
    if (elementData.getCorner() > 0){
      rect.setEmpty();
      rect.left = left;
      rect.top = top;
      rect.right = left + width;
      rect.bottom = top + height;
      canvas.drawRoundRect(rect,15,15,paint);
    } else {
      path.reset();
      path.moveTo(left,top);
      path.lineTo(left + width,top);
      path.lineTo(left + width,top + height);
      path.lineTo(left,top+height);
      path.close();
      canvas.drawPath(path,paint);
    }

  }

  @Override
  protected byte[] getShapeBytes() {
    // Color fills bytes 0 to 3, thickness bytes 4 to 11 and corner bytes 12 to 15, the offsets
    // handleOtherElement reads back.
    byte[] bytes = new byte[ 4 + 8 + 4];
    byte[] color = hexStringToByteArray(String.format("%08x", elementData.getColor()));
    byte[] tick = ByteArrayConvert.doubleToBytes(elementData.getTickness());
    byte[] corner = ByteArrayConvert.intToBytes(elementData.getCorner());
    System.arraycopy(color,0,bytes,0,color.length);
    System.arraycopy(tick,0,bytes,0 +color.length,tick.length);
    System.arraycopy(corner, 0, bytes, 0 + color.length + tick.length, corner.length);
    return bytes;
  }

  @Override
  public ElementData getShapeElementData() { return elementData; }

  @Override
  public void handleCloneElement(Element element) {
    if (element instanceof RectangleElement){
      RectangleElement rectangleElement = (RectangleElement) element;
      rectangleElement.setRectangleData(elementData.copy());
    }
  }
  @Override
  public void handleOtherElement(int type, byte[] bytes) {
    if(type == getElementType()){
      if (this.elementData == null){
        this.elementData =  new RectangleElementData();
      }
      this.elementData.setElementType(3);
      // Byte 0 is alpha and bytes 1 to 3 are red, green and blue, so packBytes rebuilds the ARGB
      // int that getShapeBytes wrote as hex.
      int color = packBytes(bytes[1],bytes[2],bytes[3],bytes[0]);
      double tickness = ByteArrayConvert.bytesToDouble(bytes, 4);
      int corner = ByteArrayConvert.bytesToInt(bytes, 12);
      this.elementData.setColor(color);
      this.elementData.setTickness(tickness);
      this.elementData.setCorner(corner);
    }

  }

  public RectangleElement(com.lorrito.datalayer.share.Element element, MetaData metaData) {
    super(element, metaData);
    path=new Path();
    paint=new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
  }
  /**
   * Masks strip the sign extension of each byte argument; a red byte of 0x80 is int -128, which
   * shifted left 16 is 0xFF800000 and masked becomes 0x800000.
   */
  private int packBytes(int red, int green, int blue, int transparency) {
    return ((transparency << 24) & 0xFF000000) |
            ((red << 16) & 0xFF0000) | ((green << 8) & 0xFF00) |
            (blue & 0xFF);
  }
}
