/*
 * Models one element on a drawing canvas: an id, a type code, a location, a size and a small
 * affine matrix whose offsetX and offsetY hold a move that is not yet committed. Width and height
 * are stored unscaled and multiplied by mScale when read, so the setters divide by the current
 * scale. Image elements keep their pixels in a file, and getElementData decodes that file into a
 * bitmap pool shared by every instance and keyed by path. The rect methods map that bitmap through
 * scale, rotation and translation. The data-layer constructor and getDataLayerElement convert
 * between screen pixels and the document's metadata size, packing image bytes or a source URL
 * behind a four-byte length.
 */
package com.drarerex.ralsalio.model.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextUtils;

import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.shape.element.ElementFactory;
import com.drarerex.ralsalio.model.shape.shapeCanvas.ElementData;
import com.drarerex.ralsalio_phone.CommonGlobal;
import com.drarerex.ralsalio_phone.utils.BitmapUtil;
import com.lorrito.datalayer.ByteArrayConvert;
import com.lorrito.datalayer.share.Guid;
import com.lorrito.datalayer.share.HPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Element {

  /**
   * Type codes for the two image kinds; any other code is a shape, handled through
   * handleOtherElement and getShapeBytes.
   */
  public static final int BINARY_IMAGE_TYPE = 1;
  public static final int URL_IMAGE_TYPE = 2;

  /**
   * Static, so it is shared by every Element; entries are only ever put, and a reference cleared
   * by the garbage collector just causes the next getElementData call to decode again.
   */
  private static Map<String, WeakReference<Bitmap>> mElementBitmapPool =
      new HashMap<String, WeakReference<Bitmap>>();

  /**
   * 缩放比例
   */

  private float mScale = 1f;

  /**
   * Each new element gets a random id, the binary image type and the origin as location; width and
   * height stay 0 and mScale stays 1.
   */
  public Element() {
    id = UUID.randomUUID().toString();
    elementType = BINARY_IMAGE_TYPE;
    locationX = 0;
    locationY = 0;
    matrix = new Matrix();
  }

  /**
   * PNG is lossless, so the quality argument of 100 has no effect; the whole encoded image is held
   * in memory.
   */
  private byte[] Bitmap2Bytes(Bitmap bm) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray();
  }

  /**
   * Doubles the factor while both halved sides still exceed the request, e.g. 4000x3000 against
   * 1000x750: halves 2000x1500, factor 2 passes, and at 2 the height 750 is not above 750, so the
   * result is 2.
   */
  private int calculateInSampleSize(BitmapFactory.Options options,
      int reqWidth, int reqHeight) {

    final int height = options.outHeight;
    final int width = options.outWidth;
    int inSampleSize = 1;

    if (height > reqHeight || width > reqWidth) {
      final int halfHeight = height / 2;
      final int halfWidth = width / 2;

      while ((halfHeight / inSampleSize) > reqHeight
          && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }
    }

    return inSampleSize;
  }

  /**
   * Reads the first four bytes as the length via ByteArrayConvert.bytesToInt, then copies that
   * many bytes; a 10-byte array with prefix 6 yields bytes 4 to 9. Returns null when the array is
   * shorter than four bytes or the length is negative or runs past the end; trailing bytes are
   * ignored.
   */
  private byte[] readLengthPrefixedData(byte[] data) {
    if (data == null || data.length < 4) {
      return null;
    }
    int size = ByteArrayConvert.bytesToInt(data);
    if (size < 0 || size > data.length - 4) {
      return null;
    }
    byte[] bytes = new byte[size];
    System.arraycopy(data, 4, bytes, 0, size);
    return bytes;
  }

  /**
   * Reads the file in one read sized by available(); on any IOException the result is an empty
   * array rather than null, so getDataLayerElement then packs a zero length.
   */
  private byte[] getDataInFile(String filePath) {
    byte[] buffer = null;
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filePath);
      buffer = new byte[fis.available()];
      fis.read(buffer);
      fis.close();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (buffer == null) {
      buffer = new byte[0];
    }
    return buffer;
  }

  /**
   * Falls back to the app's internal files directory when external storage is not mounted, and
   * creates the cache directory if needed.
   */
  private String getElementPath(String fileName) {
    File sDir = Environment.getExternalStorageState().equalsIgnoreCase(
        Environment.MEDIA_MOUNTED) ? Environment
        .getExternalStorageDirectory() : CommonGlobal.appContext.getFilesDir();

    // Only the directory is created here; the returned path names a file that saveData creates
    // later.
    File destDir = new File(sDir.toString() + File.separator + rootDirName);
    if (!destDir.exists()) {
      destDir.mkdirs();
    }
    return destDir.toString() + File.separator + fileName;
  }

  /**
   * Recycles every live bitmap in the shared pool, including ones other elements are showing, but
   * leaves the entries in the map.
   */
  public void clearData() {
    for (Map.Entry<String, WeakReference<Bitmap>> entry : mElementBitmapPool
        .entrySet()) {
      WeakReference<Bitmap> ref = entry.getValue();
      if (ref != null && ref.get() != null && !ref.get().isRecycled()) {
        ref.get().recycle();
      }
    }
  }

  /**
   * Copies the scale before width and height because the setters divide by mScale; with a source
   * raw width 100 at scale 2, setWidth(200) stores 100 again. The matrix object is shared, not
   * copied, and file paths are not copied.
   */
  public void cloneData(Element element) {
    id = element.getId();
    locationX = element.getLocationX();
    locationY = element.getLocationY();
    elementType = element.getElementType();
    matrix = element.getMatrix();
    mScale = element.getScale();
    setScale(element.getScale());
    setWidth(element.getWidth());
    setHeight(element.getHeight());
  }

  /**
   * The scaled size is read first, then mScale is reset to 1 so the scaled size is stored as the
   * raw size. Only the scale and translation entries of screenMatrix are applied; x 10 with scale 2
   * and translation 5 gives 25.
   */
  public void convertTo100(android.graphics.Matrix screenMatrix) {
    // values is a reused scratch array, so this method is not safe to run on one element from two
    // threads at once.
    screenMatrix.getValues(values);
    //values[0]代表的为X的缩放系数  values[4]代表的为Y的缩放系数
    float x = getLocationX();
    float y = getLocationY();
    float width = getWidth();
    float height = getHeight();
    // Reset before the setters so they divide by 1 and store the scaled size as the raw size.
    mScale = 1f;
    setWidth(width * values[android.graphics.Matrix.MSCALE_X]);
    setHeight(height * values[android.graphics.Matrix.MSCALE_Y]);
    setLocationX(x * values[android.graphics.Matrix.MSCALE_X] + values[android.graphics.Matrix.MTRANS_X]);
    setLocationY(y * values[android.graphics.Matrix.MSCALE_Y] + values[android.graphics.Matrix.MTRANS_Y]);
  }

  /**
   * 复制元素数据
   *
   * @return Element
   */
  public Element copyElement() {
    Element element;

    // The factory supplies an empty element for this type; the id is not copied, so the copy keeps
    // whatever id the factory gives it.
    element = ElementFactory.createEmptyElement(elementType);

    element.elementType = this.elementType;
    // The copy is shifted 20 pixels right and down so it does not sit exactly on the original.
    element.locationX = this.locationX + 20;
    element.locationY = this.locationY + 20;
    element.matrix = this.matrix.clone();
    // The scaled size becomes the copy's raw size, so the copy shows the same size only while its
    // own mScale is 1.
    element.width = this.getWidth();
    element.height = this.getHeight();
    element.elementDataUrl = this.elementDataUrl;
    element.mCompressFilePath = this.mCompressFilePath;
    element.mBitmapPath = this.mBitmapPath;
    element.mScaleBitmapPath = this.mScaleBitmapPath;
    element.sourceImageUrl = sourceImageUrl;
    element.setSelected(true);
    return element;
  }

  /**
   * Undoes the 20-pixel shift that copyElement adds, keeping the matrix clone and the selection.
   */
  public Element copyElementWithoutLocationChange() {
    Element element = copyElement();
    element.locationY -= 20;
    element.locationX -= 20;
    return element;
  }

  /**
   * Identity is by id alone, compared ignoring case; an element whose id is empty equals nothing,
   * not even itself.
   */
  @Override
  public boolean equals(Object obj) {
    boolean result = false;
    if (obj == null) {
      return result;
    }
    if (obj instanceof Element) {
      Element element = (Element) obj;
      String objId = element.getId();
      if (TextUtils.isEmpty(objId)) {
        return false;
      }
      if (objId.equalsIgnoreCase(id)) {
        result = true;
      } else {
        result = false;
      }
    }
    return result;
  }

  /**
   * 取得元素的角度
   *
   * @return 度
   */
  public float getAngle() {
    // atan2(m21, m11) in degrees, rounded to a whole degree and negated; m11 0 and m21 -1 give 90.
    // The rounding lets getRect compare against exactly 90 and -90.
    return -Math.round(Math.atan2(matrix.m21, matrix.m11) * (180 / Math.PI));
  }

  public String getBitmapPath() {
    return mBitmapPath;
  }

  /**
   * Location and size are scaled from screen pixels to the metadata size, e.g. locationX 100 on a
   * 1080-wide screen with metadata width 2160 becomes 200. The matrix offsets are not added, so a
   * pending move is not exported.
   */
  public com.lorrito.datalayer.share.Element getDataLayerElement(MetaData metaData) {
    int linked = 0;
    com.lorrito.datalayer.share.Element element = new com.lorrito.datalayer.share.Element();
    element.id = new Guid(id);
    element.elementType = this.elementType;
    element.matrix = matrix.getMatrix22();
    element.size = new HPoint();
    element.size.y = (this.getHeight()) * metaData.getHeight() / Screen.screenHeight;
    element.size.x = (this.getWidth()) * metaData.getWidth() / Screen.screenWidth;
    element.location = new HPoint();
    element.location.x = (locationX) * metaData.getWidth() / Screen.screenWidth;
    element.location.y = (locationY) * metaData.getHeight() / Screen.screenHeight;
    switch (this.elementType) {
      case BINARY_IMAGE_TYPE:
      case URL_IMAGE_TYPE:
        // A source URL wins unless the document is being saved as vpd; the URL bytes use the
        // platform default charset, with their length in front.
        if (!TextUtils.isEmpty(sourceImageUrl) && !metaData.isSave2Vpd()) {
          element.elementType = URL_IMAGE_TYPE;
          byte[] urlBytes = sourceImageUrl.getBytes();
          byte[] imageData = new byte[urlBytes.length + 4];
          System.arraycopy(ByteArrayConvert.intToBytes(urlBytes.length), 0, imageData, 0, 4);
          System.arraycopy(urlBytes, 0, imageData, 4, urlBytes.length);
          element.data = imageData;
          linked = 1;
        }
        // Without a URL the image file is embedded with a length prefix; if the file does not
        // exist, data stays unset although the type is still set to binary.
        if (linked == 0 && !TextUtils.isEmpty(elementDataUrl)) {
          element.elementType = BINARY_IMAGE_TYPE;
          File file = new File(elementDataUrl);
          if (file.exists()) {
            byte[] fileData = getDataInFile(elementDataUrl);
            byte[] imageData = new byte[fileData.length + 4];
            System.arraycopy(ByteArrayConvert.intToBytes(fileData.length), 0, imageData, 0, 4);
            System.arraycopy(fileData, 0, imageData, 4, fileData.length);
            element.data = imageData;
          }
        }
        break;
      default:
        // Shape elements export whatever the subclass returns; null leaves data unset.
        byte[] shapeBytes = getShapeBytes();
        if (shapeBytes != null) {
          element.data = shapeBytes;
        }
        break;
    }

    return element;
  }

  /**
   * A compressed file path, when set, is used instead of elementDataUrl. Both branches also set
   * mBitmapPath and mScaleBitmapPath as a side effect. A failed decode is pooled as a reference to
   * null, so the next call decodes again. A pooled bitmap is not checked for having been recycled.
   */
  public Bitmap getElementData() {
    if (!TextUtils.isEmpty(mCompressFilePath)) {
      if (mElementBitmapPool.containsKey(mCompressFilePath)
          && mElementBitmapPool.get(mCompressFilePath) != null
          && mElementBitmapPool.get(mCompressFilePath).get() != null) {
        mBitmapPath = mCompressFilePath;
        mScaleBitmapPath = mCompressFilePath + "/small";
        return mElementBitmapPool.get(mCompressFilePath).get();
      }
      Bitmap elementBitmap = BitmapUtil.decodeSampledFile(new File(mCompressFilePath),
          Screen.screenWidth, Screen.screenHeight);

      mElementBitmapPool.put(mCompressFilePath, new WeakReference<>(elementBitmap));
      mBitmapPath = mCompressFilePath;
      mScaleBitmapPath = mCompressFilePath + "/small";
      return elementBitmap;
    }

    if (mElementBitmapPool.containsKey(elementDataUrl)
        && mElementBitmapPool.get(elementDataUrl) != null
        && mElementBitmapPool.get(elementDataUrl).get() != null) {
      mBitmapPath = elementDataUrl;
      mScaleBitmapPath = elementDataUrl + "/small";
      return mElementBitmapPool.get(elementDataUrl).get();
    }

    Bitmap elementBitmap = BitmapUtil.decodeSampledFile(new File(elementDataUrl), Screen.screenWidth,
        Screen.screenHeight);
    mElementBitmapPool.put(elementDataUrl, new WeakReference<>(elementBitmap));
    mBitmapPath = elementDataUrl;
    mScaleBitmapPath = elementDataUrl + "/small";
    return elementBitmap;
  }

  public String getElementDataUrl() {
    return elementDataUrl;
  }

  /**
   * 取得元素逻辑矩形
   *
   * @return RectF
   */
  public RectF getElementRect() {
    // Maps the bitmap's full rect through three steps: scale to the element size, rotate about the
    // element centre, then translate to location plus pending offset. A 200x100 bitmap on a
    // 400x200 element at 90 degrees spans x 100 to 300 and y -100 to 300 before translation. The
    // returned RectF is the shared mDestRectF, overwritten by the next call here or in getRectF.
    Bitmap bmp = getElementData();
    mDestRectF.setEmpty();
    if (bmp != null) {
      float scaleW = this.getWidth() / bmp.getWidth();
      float scaleH = this.getHeight() / bmp.getHeight();
      mElementMatrix.setScale(scaleW, scaleH);
      mElementMatrix.postRotate(getAngle(), getWidth() / 2,
          getHeight() / 2);
      mElementMatrix.postTranslate(getLocationX() + getMatrix().offsetX, getLocationY() + getMatrix().offsetY);
      mSourceRectF.left = 0;
      mSourceRectF.top = 0;
      mSourceRectF.right = bmp.getWidth();
      mSourceRectF.bottom = bmp.getHeight();
      mElementMatrix.mapRect(mDestRectF, mSourceRectF);
    }
    return mDestRectF;
  }

  public int getElementType() {
    return elementType;
  }

  public float getHeight() {
    return height * mScale;
  }

  public String getId() {
    return id;
  }

  public float getLocationX() {
    return locationX;
  }

  public float getLocationY() {
    return locationY;
  }

  public Matrix getMatrix() {
    return matrix;
  }

  public String getQrResult() {
    return mQrResult;
  }

  /**
   * The location is scaled by the view matrix's m11 and m22, but this element's offsets are added
   * unscaled. At plus or minus 90 degrees, width and height swap about the same centre: left 0,
   * top 0, w 100, h 40 gives (30, -30, 70, 70), still centred at (50, 20).
   */
  public Rect getRect(Matrix matrix) {
    float left = (locationX) * matrix.m11 + this.matrix.offsetX
        + matrix.offsetX;
    float top = (locationY) * matrix.m22 + this.matrix.offsetY + matrix.offsetY;
    float w = getWidth() * matrix.m11;
    float h = getHeight() * matrix.m22;
    Rect rect;
    if (getAngle() == 90 || getAngle() == -90) {
      float l = left + (w - h) / 2;
      float t = top - (w - h) / 2;
      rect = new Rect((int) l, (int) t, (int) (l + h), (int) (t + w));
    } else {
      rect = new Rect((int) left, (int) top, (int) (left + w), (int) (top + h));
    }
    return rect;
  }

  /**
   * 取得元素的矩形
   *
   * @return RectF
   */
  public RectF getRectF() {
    // Image types use the rotated bitmap bounds, as getElementRect does; shape types get an
    // unrotated box from location, pending offset and scaled size. Both return the shared
    // mDestRectF.
    if (elementType == BINARY_IMAGE_TYPE || elementType == URL_IMAGE_TYPE) {
      Bitmap imageData = getElementData();
      mDestRectF.setEmpty();
      if (imageData != null) {
        float scaleW = this.getWidth() / imageData.getWidth();
        float scaleH = this.getHeight() / imageData.getHeight();
        mElementMatrix.setScale(scaleW, scaleH);
        mElementMatrix.postRotate(getAngle(), getWidth() / 2,
            getHeight() / 2);
        mElementMatrix.postTranslate(getLocationX() + getMatrix().offsetX,
            getLocationY() + getMatrix().offsetY);
        mSourceRectF.left = 0;
        mSourceRectF.top = 0;
        mSourceRectF.right = imageData.getWidth();
        mSourceRectF.bottom = imageData.getHeight();
        mElementMatrix.mapRect(mDestRectF, mSourceRectF);
      }
    } else {
      mDestRectF.setEmpty();
      mDestRectF.left = getLocationX() + getMatrix().offsetX;
      mDestRectF.top = getLocationY() + getMatrix().offsetY;
      mDestRectF.right = mDestRectF.left + getWidth();
      mDestRectF.bottom = mDestRectF.top + getHeight();
    }
    return mDestRectF;
  }

  public float getScale() {
    return mScale;
  }

  public String getScaleBitmapPath() {
    return mScaleBitmapPath;
  }

  public String getSourceImageUrl() {
    return sourceImageUrl;
  }

  /**
   * Same rotation handling as getRect, but from location alone, with no pending offset and no view
   * matrix.
   */
  public Rect getSourceRect() {
    float left = (locationX);
    float top = (locationY);
    float w = getWidth();
    float h = getHeight();
    Rect rect;
    if (getAngle() == 90 || getAngle() == -90) {
      float l = left + (w - h) / 2;
      float t = top - (w - h) / 2;
      rect = new Rect((int) l, (int) t, (int) (l + h), (int) (t + w));
    } else {
      rect = new Rect((int) left, (int) top, (int) (left + w), (int) (top + h));
    }
    return rect;
  }

  /**
   * The stored thumbnail is reused only at an exact size match; otherwise a new bitmap is decoded
   * from elementDataUrl on every call and not stored.
   */
  public Bitmap getThumbElementData(int width, int height) {
    if (thumbBitmap != null && thumbBitmap.getWidth() == width
        && thumbBitmap.getHeight() == height) {
      return thumbBitmap;
    } else {
      return BitmapUtil.decodeSampledFile(new File(elementDataUrl), width,
          height);
    }
  }

  public float getWidth() {
    return width * mScale;
  }

  /**
   * Two hex digits per byte, high nibble first: "1aff" gives 0x1a and 0xff. An odd length makes
   * charAt throw, and a non-hex character yields -1 from Character.digit.
   */
  protected byte[] hexStringToByteArray(String s) {
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
          .digit(s.charAt(i + 1), 16));
    }
    return data;

  }

  public boolean isReshape() {
    return mIsReshape;
  }

  public boolean isSelected() {
    return isSelected;
  }

  /**
   * 移动图形
   *
   * @param XOffset
   * @param YOffset
   */
  public void moveElement(float XOffset, float YOffset) {
    // Any offset already pending is committed along with this move: a pending 5 plus a move of 10
    // shifts the location by 15. The offsets end at zero.
    matrix.offsetX += XOffset;
    matrix.offsetY += YOffset;
    locationX += matrix.offsetX;
    locationY += matrix.offsetY;

    matrix.offsetX = 0;
    matrix.offsetY = 0;
  }

  /**
   * Loads the 2x2 part and the offsets into an android Matrix, with m21 in slot 1 and m12 in slot
   * 3. It rotates about the origin and writes back only the 2x2 part, so the offsets are
   * unchanged. From the identity, rotating by 90 gives m11 0 and m21 -1, which getAngle reports as
   * 90.
   */
  public void rotateElement(float degress) {
    android.graphics.Matrix matrix = new android.graphics.Matrix();
    float[] values = new float[9];
    values[0] = this.matrix.m11;
    values[1] = this.matrix.m21;
    values[2] = this.matrix.offsetX;
    values[3] = this.matrix.m12;
    values[4] = this.matrix.m22;
    values[5] = this.matrix.offsetY;
    values[6] = 0;
    values[7] = 0;
    values[8] = 1;
    matrix.setValues(values);
    matrix.postRotate(degress);
    matrix.getValues(values);
    this.matrix.m11 = values[0];
    this.matrix.m21 = values[1];
    this.matrix.m12 = values[3];
    this.matrix.m22 = values[4];
  }

  /**
   * Overwrites any existing file; every failure is printed and swallowed, so the caller cannot
   * tell whether the write succeeded.
   */
  public void saveData(String filePath, byte[] data) {
    File file = new File(filePath);
    FileOutputStream fos = null;
    try {
      if (!file.exists()) {
        file.createNewFile();
      }
      fos = new FileOutputStream(file);
      fos.write(data);
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (null != fos) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Adds the delta to mScale, capped so the scaled size fits the screen and floored at 0.3. The
   * offset then moves by half the size change to keep the centre still: width 100 going from scale
   * 1 to 1.5 moves the location 25 left. The lower clamps keep the committed location at 0 or
   * more; the offset is committed at the end.
   */
  public void scaleElement(float scale) {
    float orignScale = mScale;
    if (Screen.screenWidth < (mScale + scale) * width) {
      mScale = Screen.screenWidth / width;
    } else {
      mScale += scale;
    }
    if (Screen.screenHeight < (mScale + scale) * height&&mScale > Screen.screenHeight/ height) {
      mScale = Screen.screenHeight / height;
    }
    if (mScale < 0.3) {
      mScale = 0.3f;
    }

    matrix.offsetX += (orignScale - mScale) * width / 2;
    matrix.offsetY += (orignScale - mScale) * height / 2;
    if (matrix.offsetX < 0 - locationX) {
      matrix.offsetX = 0 - locationX;
    }

    if (matrix.offsetY < 0 - locationY) {
      matrix.offsetY = 0 - locationY;
    }

    if (matrix.offsetX > Screen.screenWidth - width * mScale) {
      matrix.offsetX = Screen.screenWidth - width * mScale;
    }

    if (matrix.offsetY > Screen.screenHeight - height * mScale) {
      matrix.offsetY = Screen.screenHeight - height * mScale;
    }

    locationX += matrix.offsetX;
    locationY += matrix.offsetY;
    matrix.offsetX = 0;
    matrix.offsetY = 0;
  }

  public void setBitmapPath(String path) {
    mBitmapPath = path;
  }

  public void setCompressFilePath(String path) {
    mCompressFilePath = path;
  }

  /**
   * Allocates a random file name in the cache directory only when no path is set yet; otherwise
   * the existing file is overwritten. A bitmap already pooled for that path is not replaced.
   */
  public void setElementData(Bitmap elementData) {
    if (elementDataUrl.equals("")) {
      elementDataUrl = getElementPath(UUID.randomUUID().toString());
    }
    saveData(elementDataUrl, Bitmap2Bytes(elementData)); // 将图片保存到本地文件中
  }

  public void setElementDataUrl(String elementDataUrl) {
    this.elementDataUrl = elementDataUrl;
  }

  public void setElementType(int elementType) {
    this.elementType = elementType;
  }

  /**
   * Divides by the current scale so getHeight returns exactly the value passed in.
   */
  public void setHeight(float height) {
    this.height = height / mScale;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLocationX(float locationX) {
    this.locationX = locationX;
  }

  public void setLocationY(float locationY) {
    this.locationY = locationY;
  }

  public void setMatrix(Matrix matrix) {
    this.matrix = matrix;
  }

  public void setQrResult(String qrResult) {
    mQrResult = qrResult;
  }

  public void setReshape(boolean isReshape) {
    mIsReshape = isReshape;
  }

  public void setScale(float scale) {
    mScale = scale;
  }

  public void setScaleBitmapPath(String path) {
    mScaleBitmapPath = path;
  }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public void setSourceImageUrl(String sourceImageUrl) {
    this.sourceImageUrl = sourceImageUrl;
  }

  public void setWidth(float width) {
    this.width = width / mScale;
  }

  /**
   * Unlike copyElement, keeps the id and the location and does not select the copy.
   * handleCloneElement runs last so a subclass can copy its own fields.
   */
  @Override
  public Element clone() {
    Element element;

    element = ElementFactory.createEmptyElement(elementType);

    element.id = this.id;
    element.elementType = this.elementType;
    element.locationX = this.locationX;
    element.locationY = this.locationY;
    element.matrix = this.matrix.clone();
    element.width = this.getWidth();
    element.height = this.getHeight();
    element.elementDataUrl = this.elementDataUrl;
    element.mCompressFilePath = this.mCompressFilePath;
    element.mBitmapPath = this.mBitmapPath;
    element.mScaleBitmapPath = this.mScaleBitmapPath;
    element.sourceImageUrl = this.sourceImageUrl;
    handleCloneElement(element);

    return element;
  }

  /**
   * Empty here; subclasses that draw themselves override it.
   */
  public void drawElement(Matrix matrix, Canvas canvas) {
  }

  protected byte[] getShapeBytes() {
    return null;
  }

  public ElementData getShapeElementData() {
    return null;
  }

  /**
   * Like getRect(Matrix) with no view transform: the location plus pending offset, with sides
   * swapped at plus or minus 90 degrees.
   */
  public Rect getRect() {
    float left = (locationX) + matrix.offsetX;
    float top = (locationY) + matrix.offsetY;
    float w = getWidth();
    float h = getHeight();
    Rect rect;
    if (getAngle() == 90 || getAngle() == -90) {
      float l = left + (w - h) / 2;
      float t = top - (w - h) / 2;
      rect = new Rect((int) l, (int) t, (int) (l + h), (int) (t + w));
    } else {
      rect = new Rect((int) left, (int) top, (int) (left + w), (int) (top + h));
    }
    return rect;
  }

  public void handleCloneElement(Element element) {

  }

  /**
   * Called from the data-layer constructor for non-image types with the raw data, without the
   * length prefix removed. Because it runs inside a superclass constructor, an override sees its
   * own class's fields still at their default values.
   */
  public void handleOtherElement(int elementType, byte[] data) {
  }

  /**
   * The inverse of getDataLayerElement: metadata units become screen pixels, and mScale stays 1,
   * so the stored size is the shown size. Field initializers have already run, so the empty
   * elementDataUrl is replaced here.
   */
  public Element(com.lorrito.datalayer.share.Element element, MetaData metaData) {
    this.id = element.id.toString();
    this.elementType = element.elementType;
    this.locationX = ((float) element.location.x * Screen.screenWidth)
        / metaData.getWidth();
    this.locationY = ((float) element.location.y * Screen.screenHeight)
        / metaData.getHeight();
    this.width = ((float) element.size.x * Screen.screenWidth)
        / metaData.getWidth();
    this.height = ((float) element.size.y * Screen.screenHeight)
        / metaData.getHeight();
    this.matrix = new Matrix(element.matrix);
    // Every imported element gets a new random cache path, even a URL element, whose file is never
    // written here.
    this.elementDataUrl = mBitmapPath = getElementPath(UUID.randomUUID()
        .toString());
    this.mScaleBitmapPath = elementDataUrl + "/small";

    switch (this.elementType) {
      case BINARY_IMAGE_TYPE:
        // Binary image bytes are written to the new cache path; bad or missing data leaves no
        // file.
        byte[] imgBytes = readLengthPrefixedData(element.data);
        if (imgBytes != null) {
          saveData(elementDataUrl, imgBytes);
        }
        break;
      case URL_IMAGE_TYPE:
        imgBytes = readLengthPrefixedData(element.data);
        if (imgBytes != null) {
          sourceImageUrl = new String(imgBytes);
        }
        break;
      default:
        handleOtherElement(elementType, element.data);
        break;
    }
  }

  /*
   * 元素的唯一ID */
  private String id;
  /*
   * 元素的类型 */
  private int elementType;
  /*
   * 元素数据文件路径 */
  private String elementDataUrl = "";
  /*
   * 元素在画布横向坐标 */
  private float locationX;
  /*
   * 元素在画布纵向坐标 */
  private float locationY;
  /*
   * 元素宽度 */
  private float width;
  /*
   * 元素高度 */
  private float height;
  /*
   * 元素矩阵 */
  private Matrix matrix;
  /**
   * Created under external storage or the app files directory by getElementPath.
   */
  private String rootDirName = "ImageCacheDirectory";
  /**
   * Scratch objects reused by getElementRect and getRectF, which return mDestRectF itself.
   */
  private android.graphics.Matrix mElementMatrix = new android.graphics.Matrix();
  private RectF mDestRectF = new RectF();
  private RectF mSourceRectF = new RectF();
  private float[] values = new float[9];
  /**
   * When set, getElementData decodes this file in place of elementDataUrl.
   */
  private String mCompressFilePath;

  private boolean isSelected;
  /**
   * When not empty, export writes this URL instead of the image bytes unless the document is being
   * saved as vpd.
   */
  private String sourceImageUrl;

  /**
   * Both paths are set as a side effect of getElementData to the decoded path, the second one with
   * "/small" appended.
   */
  private String mBitmapPath;

  private String mScaleBitmapPath;
  private Bitmap thumbBitmap;
  private boolean mIsReshape;
  private String mQrResult;

}
