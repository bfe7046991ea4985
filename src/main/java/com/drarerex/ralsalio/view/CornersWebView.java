/*
 * WebView from the com.tencent.smtt.sdk library that clips its drawing to a rectangle whose four
 * corners are rounded separately. The radii come from XML attributes or setCornerRadii and are
 * stored in the eight-value array that Path.addRoundRect expects. onMeasure records the view's
 * size. onDraw clips to a rounded rectangle shifted by the current scroll offset, then lets the
 * WebView draw.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.drarerex.ralsalio.fragments.R;
import com.tencent.smtt.sdk.WebView;

/**
 * 带圆角的WebView
 */
public class CornersWebView extends WebView {

    private float cornerTopLeft = 0;     //矩形左上角圆角弧度
    private float cornerTopRight = 0;    //矩形右上角圆角弧度
    private float cornerBottomLeft = 0;  //矩形左下角圆角弧度
    private float cornerBottomRight = 0; //矩形右下角圆角弧度

    private Paint clearPaint;
    private Paint paint;

    private int viewWidth;        //矩形宽度
    private int viewHeight;       //矩形高度
    private int scrollXPos;    //横向滚动距离
    private int scrollYPos;    //纵向滚动距离

    /**
     * Pairs of x and y radii in clockwise order: top-left, top-right, bottom-right, bottom-left.
     * Both values of a pair are set equal, so each corner is a circular arc.
     */
    private float[] radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0,};
    private RectF rect = new RectF();

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public CornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    /**
     * 读取用户设置属性
     */
    private void initAttrs(Context context, AttributeSet attrs) {

        clearPaint = new Paint();
        clearPaint.setColor(Color.WHITE);
        clearPaint.setAntiAlias(true);
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        clearPaint.setXfermode(porterDuffXfermode);

        paint = new Paint();
        paint.setXfermode(null);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornersWebView);
        // getDimension returns pixels, so dp values in XML arrive already converted. Each corner
        // defaults to 0, which gives a square corner.
        cornerTopLeft = ta.getDimension(R.styleable.CornersWebView_cornersWebView_top_left, 0);
        cornerTopRight = ta.getDimension(R.styleable.CornersWebView_cornersWebView_top_right, 0);
        cornerBottomLeft = ta.getDimension(R.styleable.CornersWebView_cornersWebView_bottom_left, 0);
        cornerBottomRight = ta.getDimension(R.styleable.CornersWebView_cornersWebView_bottom_right, 0);

        ta.recycle();
        // The arguments follow setCornerRadii's clockwise order, not the order the fields are
        // declared in.
        setCornerRadii(cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft);
    }

    // 设置圆角
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Only the array is updated and nothing here requests a redraw, so new radii take effect
        // on the next draw.
        radii[0] = topLeft;
        radii[1] = topLeft;
        radii[2] = topRight;
        radii[3] = topRight;
        radii[4] = bottomRight;
        radii[5] = bottomRight;
        radii[6] = bottomLeft;
        radii[7] = bottomLeft;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // The canvas reaching onDraw is already translated by the scroll offset. For example, when
        // scrolled 300 px down in an 800 px tall view, the clip spans 300 to 1100 and covers
        // exactly the visible area.
        scrollXPos = super.getScrollX();
        scrollYPos = super.getScrollY();
        Path path = new Path();
        rect.left = scrollXPos;       //基准点是相对于 scrollTo 函数的坐标系的
        rect.top = scrollYPos;
        rect.right = scrollXPos + viewWidth;
        rect.bottom = scrollYPos + viewHeight;
        path.addRoundRect(rect, radii, Path.Direction.CW);
        // The clip must be set before super.onDraw so that the page content is cut to the rounded
        // shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The clip uses these measured sizes, and both are 0 until the first measure.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }
}
