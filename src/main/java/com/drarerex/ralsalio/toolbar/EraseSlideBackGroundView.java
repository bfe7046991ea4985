/*
 * Draws the track behind a horizontal erase slider: a translucent fill that grows from the left
 * edge as the handle moves, with a hint string over a drawable background. The rectangles are
 * built once, on the first global layout, and both onDraw and setProgress rely on them. The owner
 * passes the handle width through setDrageWidth, then sends handle positions through setProgress,
 * which resizes the fill and asks for a redraw.
 */
package com.drarerex.ralsalio.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class EraseSlideBackGroundView extends View {

    /**
     * Full measured area of the view, used only to centre the hint text.
     */
    private Rect bounds;

    /**
     * Filled part of the track; its right edge follows the handle, and it starts with zero width.
     */
    private Rect progressRect;

    private Paint fillPaint;

    private Paint textPaint;

    /**
     * Handle width, added to non-zero progress so the fill reaches the handle's right edge instead
     * of its left edge.
     */
    private int dragWidth;

    public EraseSlideBackGroundView(Context context) {
        super(context);
        init(context);
    }

    public EraseSlideBackGroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        fillPaint = new Paint();
        textPaint = new Paint();

        fillPaint.setColor(ContextCompat.getColor(getContext(),
                R.color.eraseSlideColor));
        fillPaint.setStyle(Paint.Style.FILL);
        // Alpha 150 of 255 keeps the background drawable partly visible through the fill.
        fillPaint.setAlpha(150);

        textPaint.setTextSize(19);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.sliderbg, null));

        // Measured sizes are not known in the constructor, so the rectangles are created on the
        // first layout pass. The listener removes itself so that later layouts do not reset the
        // progress fill.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                bounds = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
                progressRect = new Rect(0, 0, 0, getMeasuredHeight());
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(progressRect, fillPaint);
        int textCenterY;
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float top = metrics.top;
        float bottom = metrics.bottom;
        // Top is negative and bottom is positive, so subtracting half of each centres the glyph
        // box on the view; for example, centreY 30, top -18 and bottom 4 give a baseline of 30 + 9
        // - 2 = 37.
        textCenterY = (int) (bounds.centerY() - top / 2 - bottom / 2);

        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.eraseSlideTextDrag));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.eraseSlideTextNormal));

        // The hint is drawn 35 pixels right of the horizontal centre.
        canvas.drawText(getContext().getString(R.string.erase_slide_bg_hint), bounds.centerX() + 35,
                textCenterY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDrageWidth(int width) {
        this.dragWidth = width;
    }

    /**
     * Takes the handle's left coordinate. For example, left 40 with dragWidth 50 fills 0..90,
     * while left 0 leaves the fill empty.
     */
    public void setProgress(int progress) {
        if (progress == 0) {
            progress = 0;
        } else {
            progress = progress + dragWidth;
        }
        progressRect.set(0, 0, progress, getMeasuredHeight());
        invalidate();
    }
}
