/*
 * Vertical version of the erase slider track: a translucent fill over a drawable background, with
 * the fill's top edge driven by setProgress. As in the horizontal track, the rectangles are
 * created on the first global layout, so setProgress must not run before that. setProgress keeps
 * the largest value it has seen; a value that reaches this maximum collapses the fill to zero
 * height at topOffset plus the eraser height dimension. Smaller values move the fill top to
 * progress minus topOffset, and the bottom stays fixed at the eraser height.
 */
package com.drarerex.ralsalio.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class EraseVSlideBackGroundView extends View {

    private Rect bounds;

    private Rect progressRect;

    private Paint fillPaint;

    private Paint textPaint;

    private int dragHeight;

    /**
     * Offset subtracted from every progress value; the owning view also uses it as the handle's
     * upper drag bound.
     */
    public int topOffset = 0;

    /**
     * Running maximum of the progress values received. It starts at Integer.MIN_VALUE, so the
     * first call always replaces it.
     */
    int maxProgress = Integer.MIN_VALUE;

    public EraseVSlideBackGroundView(Context context) {
        super(context);
        init(context);
    }

    public EraseVSlideBackGroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        fillPaint = new Paint();
        textPaint = new Paint();

        fillPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.eraseSlideColor));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(150);

        textPaint.setTextSize(25);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);

        setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.eraser_v_bg, null));

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        bounds = new Rect(0, 0, getMeasuredWidth(),
                                getMeasuredHeight());
                        // Starts as a full-width rectangle with zero height.
                        progressRect = new Rect(0, 0, getMeasuredWidth(), 0);
                        getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                    }
                });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(progressRect, fillPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float top = metrics.top;
        float bottom = metrics.bottom;
        // Baseline that centres the text box vertically, computed the same way as in the
        // horizontal track.
        int textCenterY = (int) (bounds.centerY() - top / 2 - bottom / 2);

        textPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.eraseSlideTextDrag));
        textPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.eraseSlideTextNormal));

        Matrix matrix = new Matrix();
        // Shrinks the decoded arrow bitmap to 60% on each axis.
        matrix.postScale(0.6f, 0.6f);

        Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.eraser_arrow);
        arrowBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight(), matrix, true);
        Path mPath = new Path();
        mPath.moveTo(35, 45);//起点
        mPath.lineTo(35, 200);//终点
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDrageHeight(int height) {
        this.dragHeight = height;
    }

    /**
     * Example with eraser height 300 and topOffset 0: a first call with 200 sets the maximum to
     * 200 and collapses the fill to rows 300..300. A later call with 120 stays below the maximum,
     * so the fill covers rows 120..300.
     */
    public void setProgress(int progress) {
        int eraserHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_eraser_height);
        if (maxProgress < progress) {
            maxProgress = progress;
        }
        // A value equal to or above the running maximum collapses the fill, and this includes the
        // very first call.
        if (progress >= maxProgress) {
            progress = topOffset + eraserHeight;
        }

        progressRect.set(0, progress - topOffset, getMeasuredWidth(), eraserHeight);
        invalidate();
    }
}
