/*
 * Horizontal slide-to-erase control. It holds an EraseSlideBackGroundView track that fills the
 * whole area and an image handle laid out at its left edge, and a ViewDragHelper moves the handle
 * horizontally only. Every handle move is forwarded to the track as progress, and reaching the
 * right bound tells the OnSlideListener the slide finished. On release the handle settles back to
 * the left, and the same position callback drives the progress back down. computeScroll advances
 * that settle animation one frame at a time.
 */
package com.drarerex.ralsalio.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.customview.widget.ViewDragHelper;

import com.drarerex.ralsalio.fragments.R;

public class EraserSlideView extends ViewGroup {

    private ImageView handle;

    /**
     * Public so that callers can reach the track directly.
     */
    public EraseSlideBackGroundView background;

    private ViewDragHelper dragHelper;

    private OnSlideListener slideListener;

    public EraserSlideView(Context context) {
        super(context);
        init(context);
    }

    public EraserSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        background = new EraseSlideBackGroundView(context);
        handle = new ImageView(context);

        LayoutParams bkgroundParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        background.setLayoutParams(bkgroundParams);
        addView(background);

        LayoutParams handleParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        handle.setLayoutParams(handleParams);
        handle.setScaleType(ImageView.ScaleType.CENTER);
        handle.setScaleX(0.7f);
        handle.setScaleY(0.7f);
        handle.setImageResource(R.drawable.eraserdrag);
        handle.setPadding(0, 0, 0, 0);
        addView(handle);

        // A sensitivity of 1.0 keeps the helper's normal touch-slop scaling.
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
    }

    @Override
    public void computeScroll() {
        // continueSettling returns true while the settle animation started on release is still
        // moving the handle. Invalidating schedules another computeScroll for the next frame.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Lets the drag helper take over the gesture once it sees a drag that starts on the
        // handle.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each layout pass puts the handle back at x 0; during a drag the helper then offsets it
        // from there.
        background.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        handle.layout(0, 0, handle.getMeasuredWidth(),
                handle.getMeasuredHeight());

        // The handle width lets the track extend its fill to the handle's trailing edge.
        background.setDrageWidth(handle.getMeasuredWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured with the parent's specs; the handle's measured width is then used
        // by onLayout and the clamp.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consuming every event keeps the gesture coming to this view, so the helper sees the move
        // and up events.
        return true;
    }

    public void setOnSlideListener(OnSlideListener l) {
        slideListener = l;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == handle;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int leftBound = getPaddingLeft();
            // Example: width 400, handle 60 and left padding 10 give a range of 10..330. The right
            // bound subtracts the left padding, not the right padding.
            int rightBound = getWidth() - handle.getWidth() - leftBound;
            int newLeft = Math.min(Math.max(left, leftBound), rightBound);
            return newLeft;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (changedView == handle) {
                background.setProgress(left);
                // Uses the same right bound as the clamp, so a handle pushed fully right reports
                // the slide as finished.
                if (left >= getMeasuredWidth() - handle.getMeasuredWidth() - getPaddingLeft()
                        && slideListener != null) {
                    slideListener.onSlideFinished();
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (releasedChild == handle) {
                // Settles to the origin whatever the release velocity is. The settle positions go
                // through onViewPositionChanged, so the track's fill shrinks back as the handle
                // returns.
                dragHelper.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the handle pinned at the top; it never moves vertically.
            return 0;
        }

    }

    public interface OnSlideListener {
        void onSlideFinished();
    }

}
