/*
 * Draws a stroked parallelogram scaled by the view matrix, and converts its color and stroke
 * thickness to and from a 12-byte record. handleOtherElement fills elementData from that record,
 * creating it if absent. drawElement, getShapeBytes and both copy paths read elementData, so it
 * must be set first. Each copy path gives the new element the result of elementData.copy() rather
 * than this instance's reference.
 */
package com.drarerex.ralsalio.model.shape.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ParallelogramElementData;
import com.lorrito.datalayer.ByteArrayConvert;

/**
 * Outlined parallelogram. Neither constructor creates elementData, so it stays null until
 * setParallelogramData or handleOtherElement supplies it; drawing, copying or serializing before then
 * dereferences null.
 */
public class ParallelogramElement  extends Element {

  private  ParallelogramElementData elementData;

  private Path path;
  private Paint paint;
  public ParallelogramElement(){
    path=new Path();
    paint=new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
  }
  public void setParallelogramData(ParallelogramElementData elementData) { this.elementData = elementData; }

  @Override
  public Element copyElement() {
    Element element = super.copyElement();
    if (element instanceof ParallelogramElement){
      ParallelogramElement e = (ParallelogramElement) element;
      e.setParallelogramData(elementData.copy());
    }
    return element;
  }

  @Override
  public void drawElement(Matrix matrix, Canvas canvas) {
    // Maps model coordinates to screen space by subtracting the matrix offset and dividing by the
    // axis scale; for example locationX 200, offsetX 100 and m11 2 give left 50.
    float left = (getLocationX() - matrix.offsetX) / matrix.m11;
    float top = (getLocationY() - matrix.offsetY) / matrix.m22;

    float width = getWidth() / matrix.m11;
    float height = getHeight() / matrix.m22;
    int color = elementData.getColor();
    paint.setColor(color);
    // Thickness shrinks with the horizontal scale and is held at a minimum of one pixel, so
    // thickness 1.5 at m11 3 gives 0.5 and is drawn as 1.
    double tickness = elementData.getTickness() / matrix.m11;
    if (tickness < 1){
      tickness = 1;
    }
     paint.setStrokeWidth((float) tickness);
    path.reset();
    // The top edge runs from one third of the width to the right edge, and the bottom edge from
    // two thirds back to the left edge; width 90 gives a top edge from 30 to 90 and a bottom edge
    // from 60 to 0, so the shape leans right.
    path.moveTo(left + width / 3, top);
    path.lineTo(left + width, top);
    path.lineTo(left + width * 2 / 3, top + height);
    path.lineTo(left, top + height);
    path.close();
    canvas.drawPath(path,paint);
  }

  @Override
  protected byte[] getShapeBytes() {
    // Layout is four color bytes from the eight-digit ARGB hex string, then eight thickness bytes
    // at offset 4, the same offsets handleOtherElement reads.
    byte[] bytes = new byte[12];
    byte[] color = hexStringToByteArray(String.format("%08x", elementData.getColor()));
    byte[] tick = ByteArrayConvert.doubleToBytes(elementData.getTickness());
    System.arraycopy(color,0,bytes,0,color.length);
    System.arraycopy(tick,0,bytes,0 +color.length,tick.length);
    return bytes;
  }

  @Override
  public ElementData getShapeElementData() { return elementData; }

  @Override
  public void handleCloneElement(Element element) {
    if (element instanceof ParallelogramElement){
      ParallelogramElement  parallelogramElement = (ParallelogramElement) element;
      parallelogramElement.setParallelogramData(elementData.copy());
    }
  }
  @Override
  public void handleOtherElement(int type, byte[] bytes) {
    if(type == getElementType()){
      if (this.elementData == null){
        this.elementData =  new ParallelogramElementData();
      }
      this.elementData.setElementType(4);
      // Byte 0 holds alpha and bytes 1 to 3 hold red, green and blue, matching the order
      // getShapeBytes writes.
      int color = packBytes(bytes[1],bytes[2],bytes[3],bytes[0]);
      double tickness = ByteArrayConvert.bytesToDouble(bytes, 4);
      this.elementData.setColor(color);
      this.elementData.setTickness(tickness);
      }

  }

  public ParallelogramElement(com.lorrito.datalayer.share.Element element, MetaData metaData) {
    super(element, metaData);
    path=new Path();
    paint=new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
  }

  /**
   * Each argument arrives as a sign-extended byte, so the masks keep only its low eight bits: byte
   * 0xFF is int -1, and -1 << 16 masked with 0xFF0000 leaves 0xFF0000.
   */
  private int packBytes(int red, int green, int blue, int transparency) {
    return ((transparency << 24) & 0xFF000000) |
            ((red << 16) & 0xFF0000) | ((green << 8) & 0xFF00) |
            (blue & 0xFF);
  }
}
