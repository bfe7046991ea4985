/*
 * Vertical erase button that also works as a slide-to-clear control. At rest only a ToggleButton
 * with the eraser drawable shows. A touch-down checks the button, notifies the erase listener,
 * raises the layout height to the eraser height, scales in the track and fades in a handle. A
 * ViewDragHelper drags the handle vertically. Once the finger has moved past half the toggle
 * height, moves update the track, and reaching background.topOffset marks a pending slide. Up or
 * cancel hides the track and restores the icon height. Only an up with a pending slide still past
 * the threshold calls the slide listener.
 */
package com.drarerex.ralsalio.toolbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.customview.widget.ViewDragHelper;

import com.drarerex.ralsalio.fragments.R;

/**
 * Erase button
 */
public class EraserVSlideView extends ViewGroup {
    /**
     * onLayout checks only CENTER; under it, the handle's position fields are recomputed on every
     * layout.
     */
    private int gravity = Gravity.CENTER;
    
    private ImageView handle;

    private EraseVSlideBackGroundView background;

    private ViewDragHelper dragHelper;

    private OnSlideListener slideListener;

    private ToolBarFragment.EraseClickListener eraseClickListener;

    private AlphaAnimation fadeInAnimation;
    
    private ScaleAnimation backgroundScaleAnimation;

    private ToggleButton toggleButton;

    private int handleLeft = 0;
    
    /**
     * Top edge of the handle in layout: the view's bottom minus the handle height.
     */
    private int handleTop = 0;
    
    /**
     * Set while the handle is dragged up to the top offset and a slide listener is present.
     * Cleared on {@link android.view.MotionEvent#ACTION_DOWN}.
     * {@link android.view.MotionEvent#ACTION_UP} checks this flag and the threshold before calling the slide listener.
     */
    private boolean pendingSlide = false;

    private boolean dragging = false;
    
    /**
     * Raw screen Y of the latest event; it is compared with downRawY by isPastThreshold. Raw
     * coordinates are not affected by this view moving or resizing during the gesture.
     */
    private int currentRawY;
    
    private int downRawY;

    public EraserVSlideView(Context context) {
        super(context);
        init(context);
    }

    public EraserVSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
	}

    private void hideBackground() {
        background.setVisibility(View.GONE);
        ScaleAnimation animation = getShowClearAllBackgroundAnimator();
        // Stops a show animation that may still be running on the shared scale instance.
        animation.cancel();
    }

    private ScaleAnimation getShowClearAllBackgroundAnimator() {
        if (backgroundScaleAnimation != null) {
            return backgroundScaleAnimation;
        }
        // Scales Y from 0 to 1 about the bottom edge (pivot Y 1.0 relative to self), so the track
        // grows upward from the button over 300 ms.
        backgroundScaleAnimation =
                new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
                        ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        backgroundScaleAnimation.setDuration(300);
        return backgroundScaleAnimation;
    }

    /**
     * Fade-in animation that shows the handle. Created once and reused.
     */
    @NonNull
    private AlphaAnimation getShowEraserAnimation() {
        if (fadeInAnimation != null) {
            return fadeInAnimation;
        }
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The handle starts invisible and is made visible only when the fade begins.
                handle.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        return fadeInAnimation;
    }

    private void init(final Context context) {
        background = new EraseVSlideBackGroundView(context);
        handle = new ImageView(context);
        // Holds the checked state read by isEraserChecked. It takes no clicks or focus, so touches
        // are handled by this view.
        toggleButton = new ToggleButton(getContext());

        LayoutParams bkgroundParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        background.setLayoutParams(bkgroundParams);
        // Stays hidden until the first touch-down shows it.
        background.setVisibility(View.INVISIBLE);
        addView(background);

        
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.eraser, null);
        toggleButton.setBackgroundDrawable(drawable);
        toggleButton.setClickable(false);
        toggleButton.setFocusable(false);
        toggleButton.setFocusableInTouchMode(false);
        toggleButton.setTextOff("");
        toggleButton.setTextOn("");
        toggleButton.setText("");
        
        // Added after the background so it draws above it; the handle, added last, draws on top of
        // both.
        addView(toggleButton);

        LayoutParams handleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        handle.setLayoutParams(handleParams);

        handle.setImageResource(R.drawable.eraser_v_scrollbar);

        handle.setPadding(0, 0, 0, 0);
        handle.setVisibility(INVISIBLE);
        handle.setFocusable(true);
        handle.setFocusableInTouchMode(true);
        handle.requestFocus();
        addView(handle);

        initDragHelper();
    }

    /**
     * Example: with a toggle height of 120, a touch that goes down at raw Y 900 and moves to 830
     * has moved 70, which is more than 60, so it passes.
     */
    private boolean isPastThreshold() {
        // Threshold to determine whether the sliding has triggered an action:
        // drag distance more than half of the toggle button height.
        return Math.abs(downRawY - currentRawY) > (toggleButton.getMeasuredHeight() / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepts every event, including touches on the toggle, so they all reach onTouchEvent
        // and the drag helper.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int actualHeight = getMeasuredHeight();
        int actualWidth = getMeasuredWidth();
        int toggleHeight = toggleButton.getMeasuredHeight();

        if (gravity == Gravity.CENTER) {
            handleLeft = (actualWidth - handle.getMeasuredWidth()) / 2;
            handleTop = actualHeight - handle.getMeasuredHeight();
        }

        // The handle is bottom-aligned at x 0; the drag helper offsets it from this position.
        handle.layout(0, handleTop, handle.getMeasuredWidth(),actualHeight);

        // The toggle is bottom-aligned and spans the full width.
        toggleButton.layout(0, actualHeight - toggleHeight, actualWidth, actualHeight);
        background.layout(0, 0, actualWidth, actualHeight);
        background.setDrageHeight(handle.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured before this view sets its own size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentRawY = (int)event.getRawY();
        // Value sent to the track on down and up: the eraser height minus the toggle height. For
        // example, 300 and 120 give 180.
        int progress =  (getResources().getDimensionPixelSize(R.dimen.toolbar_eraser_height) - toggleButton.getMeasuredHeight());
        if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
            toggleButton.setVisibility(VISIBLE);
            handle.setVisibility(VISIBLE);
            AlphaAnimation fadeInAnimation = getShowEraserAnimation();
            fadeInAnimation.cancel();
            hideBackground();
            // Only an up can finish a slide, never a cancel. The threshold is checked again with
            // the final raw Y, so the finger must still be more than half a toggle height from
            // where it went down.
            if (MotionEvent.ACTION_UP == event.getAction() && pendingSlide && isPastThreshold()) {
                slideListener.onSlideFinished();
                pendingSlide = false;
            }
            background.setProgress(progress);
            // The height goes back to the icon height and takes effect on the next layout pass.
            getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_icon_height);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The checked state stays after the finger lifts; only setChecked changes it
            // afterwards.
            toggleButton.setChecked(true);
            // Clears any pending slide left over from an earlier gesture.
            pendingSlide = false;
            downRawY = (int) event.getRawY();
            showBackground();
            toggleButton.setVisibility(INVISIBLE);
            showHandle();
            background.setProgress(progress);
            if (null != eraseClickListener) {
                eraseClickListener.onEraseSelected();
            }
            // Grows the view to the eraser height so the track and handle have room to move.
            getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_eraser_height);
        }

        // The helper receives every event after the state changes above, including the down it
        // needs to capture the handle.
        dragHelper.processTouchEvent(event);
        return true;
    }
    
    private void showBackground() {
    	background.setVisibility(VISIBLE);
        ScaleAnimation a = getShowClearAllBackgroundAnimator();
        // Cancelling before restarting makes a repeated touch-down replay the scale from the
        // start.
        a.cancel();
        background.startAnimation(a);
	}
    
    private void showHandle() {
        AlphaAnimation a = getShowEraserAnimation();
        a.cancel();
        handle.startAnimation(a);
	}

    public void setChecked(boolean check) {
        toggleButton.setChecked(check);
    }

    public boolean isEraserChecked() {
        return toggleButton.isChecked();
    }

    public void setOnEraseClickListner(ToolBarFragment.EraseClickListener l) {
        eraseClickListener = l;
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
        public int clampViewPositionVertical(View child, int top, int dy) {
            
            // Example: height 300, handle 60, no padding and topOffset 0 clamp the top to 0..240.
            int topBound = background.topOffset + handle.getPaddingTop();
            int bottomBound = getMeasuredHeight()
                    - handle.getMeasuredHeight() - handle.getPaddingBottom();
            int newTop = Math.min(Math.max(top, topBound), bottomBound);
            return newTop;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int top, int dx) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (changedView == handle) {
                // Near the starting point the track is left alone; it updates only after the
                // threshold distance.
                if (isPastThreshold()) {
                    background.setProgress(top);
                }
                // Recomputed on every move, so dragging back below topOffset clears the flag again
                // before release.
                pendingSlide = top <= background.topOffset && slideListener != null;
            }
        }
    }

    public interface OnSlideListener {
        void onSlideFinished();
    }
}
