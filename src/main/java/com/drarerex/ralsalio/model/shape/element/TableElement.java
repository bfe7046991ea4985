/*
 * Draws a stroked table grid scaled by the view matrix: an outer border plus evenly spaced inner
 * column and row lines. Color, thickness, row count and column count travel as a 20-byte record.
 * handleOtherElement parses that record into elementData, creating it if absent, and getShapeBytes
 * writes it back. Row and column counts are capped at 10 both when read from bytes and in
 * resizeTable. Every copy path, including the element resizeTable returns, gives the new element
 * elementData.copy() instead of sharing this reference.
 */
package com.drarerex.ralsalio.model.shape.element;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.bean.MetaData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.drarerex.ralsalio.model.shape.shapeCanvas.TableElementData;
import com.lorrito.datalayer.ByteArrayConvert;

/**
 * Grid of rows and columns. Data is null after either constructor until setTableData or
 * handleOtherElement supplies it.
 */
public class TableElement extends Element{
  private TableElementData elementData;
  private Path path;
  private Paint paint;
  public TableElement(){
    path=new Path();
    paint=new Paint();
    paint.setStyle(Paint.Style.STROKE);
  }

  /**
   * Returns the live data object, so changes made through it alter this element directly.
   */
  public TableElementData getTableData() {
    return elementData;
  }

  public void setTableData(TableElementData elementData) {
    this.elementData = elementData;
  }

  @Override
  public Element copyElement() {
    Element element = super.copyElement();
    if (element instanceof TableElement){
      TableElement e = (TableElement) element;
      e.setTableData(elementData.copy());
    }
    return element;
  }

  @Override
  public Element copyElementWithoutLocationChange() {
    // Same as copyElement but starts from super.copyElementWithoutLocationChange; resizeTable
    // returns the result.
    Element element = super.copyElementWithoutLocationChange();
    if (element instanceof TableElement) {
      TableElement e = (TableElement) element;
      e.setTableData(elementData.copy());
    }
    return element;
  }

  /**
   * Sets the column and row count (each at most 10) and returns a copy,
   * or null if both are unchanged.
   */
  public Element resizeTable(int column, int row) {
    // Compares against the stored counts before any capping, so a call with the current values
    // changes nothing and returns null.
    int oldColumn = elementData.getColumn();
    int oldRow = elementData.getRow();
    if (oldColumn == column && oldRow == row) {
      return null;
    }
    if (column > 10){
      column = 10;
    }
    if (row > 10){
      row = 10;
    }
    // The counts are written to this element before copying, so both this element and the returned
    // copy carry the new grid.
    elementData.setRow(row);
    elementData.setColumn(column);
    return copyElementWithoutLocationChange();
  }

  @Override
  public void drawElement(Matrix matrix, Canvas canvas) {
    // Model coordinates become screen coordinates by subtracting the matrix offset and dividing by
    // the axis scale.
    float left = (getLocationX() - matrix.offsetX) / matrix.m11;
    float top = (getLocationY() - matrix.offsetY) / matrix.m22;

    float width = getWidth() / matrix.m11;
    float height = getHeight() / matrix.m22;
    int color = elementData.getColor();
    paint.setColor(color);
    // Stroke width divides by m11 and is never drawn thinner than one pixel.
    double tickness = elementData.getTickness() / matrix.m11;
    if (tickness < 1){
      tickness = 1;
    }
    paint.setStrokeWidth((float) tickness);

    path.reset();
    int row = elementData.getRow();
    int column = elementData.getColumn();
    float right = left + width;
    float bottom = top + height;
    canvas.drawRect(left,top,right,bottom,paint);
    if (column > 0){
      // Width 300 with 3 columns gives columnWidth 100 and inner lines at left+100 and left+200,
      // while drawRect supplies the outer edges; a count of zero or less skips the division and
      // leaves only the border.
      float columnWidth = width / column;
      for (int i = 1;i<column;i++){
        float x = left + i * columnWidth;
        canvas.drawLine(x,top,x,bottom,paint);
      }
    }
    if (row > 0){
      // Rows follow the same scheme vertically: height is divided by row and lines are drawn from
      // i = 1 up to row - 1.
      float rowHeight = height / row;
      for (int i = 1;i<row;i++){
        float y = top + i * rowHeight;
        canvas.drawLine(left,y,right,y,paint);
      }
    }
  }

  @Override
  protected byte[] getShapeBytes() {
    // Layout is color at offset 0, thickness at 4, row at 12 and column at 16, matching the reads
    // in handleOtherElement.
    byte[] bytes = new byte[4 + 8 + 4 + 4];
    byte[] color = hexStringToByteArray(String.format("%08x", elementData.getColor()));
    byte[] tick = ByteArrayConvert.doubleToBytes(elementData.getTickness());
    byte[] row = ByteArrayConvert.intToBytes(elementData.getRow());
    byte[] column = ByteArrayConvert.intToBytes(elementData.getColumn());
    System.arraycopy(color,0,bytes,0,color.length);
    System.arraycopy(tick,0,bytes,0 +color.length,tick.length);
    System.arraycopy(row, 0, bytes, 0 + color.length + tick.length, row.length);
    System.arraycopy(column, 0, bytes, 0 + color.length + tick.length + row.length, column.length);
    return bytes;
  }

  @Override
  public ElementData getShapeElementData() { return elementData; }

  @Override
  public void handleCloneElement(Element element) {
    if (element instanceof TableElement) {
      TableElement tableElement = (TableElement) element;
      tableElement.setTableData(elementData.copy());
    }
  }

  @Override
  public void handleOtherElement(int type, byte[] bytes) {
    if(type == getElementType()){
      if (this.elementData == null){
        this.elementData =  new TableElementData();
      }
      this.elementData.setElementType(4);
      // Byte 0 is alpha and bytes 1 to 3 are red, green and blue, reversing the ARGB hex string
      // getShapeBytes wrote.
      int color = packBytes(bytes[1],bytes[2],bytes[3],bytes[0]);
      double tickness = ByteArrayConvert.bytesToDouble(bytes, 4);
      int row = ByteArrayConvert.bytesToInt(bytes, 12);
      int column = ByteArrayConvert.bytesToInt(bytes, 16);
      // Caps incoming counts at 10, the same limit resizeTable applies.
      if (column > 10){
        column = 10;
      }
      if (row > 10){
        row = 10;
      }
      this.elementData.setColor(color);
      this.elementData.setTickness(tickness);
      this.elementData.setColumn(column);
      this.elementData.setRow(row);
    }

  }

  public TableElement(com.lorrito.datalayer.share.Element element, MetaData metaData) {
    super(element, metaData);
    path=new Path();
    paint=new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
  }
  /**
   * Masks keep the low eight bits of each sign-extended byte, so byte 0xFF, which arrives as int
   * -1, contributes exactly 0xFF to its channel.
   */
  private int packBytes(int red, int green, int blue, int transparency) {
    return ((transparency << 24) & 0xFF000000) |
            ((red << 16) & 0xFF0000) | ((green << 8) & 0xFF00) |
            (blue & 0xFF);
  }


}
