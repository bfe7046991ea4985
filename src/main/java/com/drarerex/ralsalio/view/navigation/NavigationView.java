/*
 * Shows a fading minimap of a whiteboard clip with a background image, a stroke thumbnail, an
 * element thumbnail, a viewport rectangle and a zoom label. showClip, refreshBoard and
 * refreshElements recompute the shared navigationRect and board-to-thumbnail matrix from the clip.
 * These same instances are handed to the child views, so every layer uses one mapping. A
 * touch-down turns the tap's distance from the viewport center into a board offset and posts it as
 * a NavigationClickEvent. Alpha animations drive visibility, and a Timer task messages the
 * main-thread handler to fade the view out after three seconds.
 */
package com.drarerex.ralsalio.view.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.drarerex.ralsalio.eventbus.NavigationClickEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Matrix;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

public class NavigationView extends CardView {

    private static final long ANIMATION_DURATION_MS = 500L;
    private static final long AUTO_HIDE_DELAY_MS = 3000L;

    private final ImageView backgroundView;
    private final NavigationBoardView boardView;
    private final NavigationRectView rectView;
    private final NavigationElementView elementView;
    private final TextView scaleText;
    /**
     * This is the last clip passed in; updateNavigationRect and updateScaleText read it, so they
     * must run only after a clip is set.
     */
    private Clip clip;
    private int backgroundType;
    private OnNavigationLocateListener locateListener;
    private Timer autoHideTimer;

    public NavigationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.navigation_view, this);
        backgroundView = findViewById(R.id.iv_navigation_bg);
        boardView = findViewById(R.id.navigation_board_view);
        rectView = findViewById(R.id.navigation_rect_view);
        elementView = findViewById(R.id.navigation_element_view);
        scaleText = findViewById(R.id.tv_scale);
        findViewById(R.id.iv_restore).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreClip();
            }
        });

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                getLocationOnScreen(location);
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void restoreClip() {
        if (clip != null) {
            // A null result from convertTo100 ends the method without posting anything.
            Matrix matrix = clip.convertTo100();
            if (matrix == null) {
                return;
            }

            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP));
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                // While in a meeting, the active clip manager must be a RemoteClipManager,
                // otherwise Class.cast throws ClassCastException.
                RemoteClipManager.class.cast(Global.getActiveClipManager()).transformClipScale(matrix, clip.getScale());
            }
        }
    }

    /**
     * navigationRect and matrix are reused instances that the child views hold by reference; each
     * update changes them in place, and the child setters trigger the redraw.
     */
    private Rect navigationRect = new Rect();
    private Matrix matrix = new Matrix();
    private float scale;
    private float visibleWidth;
    private float visibleHeight;

    /**
     * Needs a clip and a measured size, since it divides by getMeasuredWidth and
     * getMeasuredHeight.
     */
    private void updateNavigationRect() {
        RectF minNavigationRectF = clip.getMinNavigationRectF();
        float minWidth = minNavigationRectF.right - minNavigationRectF.left;
        float minHeight = minNavigationRectF.bottom - minNavigationRectF.top;

        float widthScale = Screen.screenWidth / minWidth;
        float heightScale = Screen.screenHeight / minHeight;

        // The smaller factor lets the whole minimum rect fit the screen; e.g. a 1920x1080 screen
        // and a 3840x1080 minimum rect give factors 0.5 and 1, so scale is 0.5 and the visible
        // area is 3840x2160 board units.
        scale = Math.min(widthScale, heightScale);
        visibleWidth = Screen.screenWidth / scale;
        visibleHeight = Screen.screenHeight / scale;

        //矩形宽高
        float rectWidth = Screen.screenWidth * getMeasuredWidth() / visibleWidth;
        // This is the screen's share of the visible area in thumbnail pixels; in the example above
        // the rectangle is half the view wide and half the view high.
        float rectHeight = Screen.screenHeight * getMeasuredHeight() / visibleHeight;

        // Board coordinate 0 is mapped into the thumbnail with the same (0 - offsetX) / m11 that
        // the child views use, so the rectangle lines up with what they draw.
        float left = -minNavigationRectF.left * getMeasuredWidth() / visibleWidth;
        float top = -minNavigationRectF.top * getMeasuredHeight() / visibleHeight;
        navigationRect.left = (int) (left);
        navigationRect.top = (int) (top);
        navigationRect.right = (int) (navigationRect.left + rectWidth);
        navigationRect.bottom = (int) (navigationRect.top + rectHeight);

        //被缩放的画布的尺寸/缩略图尺寸 = m11/m22
        matrix.m11 = (visibleWidth) / getMeasuredWidth() * 1.0f;
        // m11 and m22 are board units per thumbnail pixel, and the offset is the minimum rect's
        // corner, which therefore maps to the thumbnail's top-left.
        matrix.m22 = (visibleHeight) / getMeasuredHeight() * 1.0f;
        matrix.offsetX = minNavigationRectF.left;
        matrix.offsetY = minNavigationRectF.top;
    }

    public void hideNavigation() {
        getHideNavigationAnimation().start();
    }

    private ObjectAnimator showAnimation;
    private ObjectAnimator hideAnimation;

    /**
     * The animation is built once and cached; when it ends it sets INVISIBLE, and the public
     * update methods check that state to skip work.
     */
    private ObjectAnimator getHideNavigationAnimation() {
        if (hideAnimation != null) {
            return hideAnimation;
        }

        hideAnimation = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        hideAnimation.setDuration(ANIMATION_DURATION_MS);
        hideAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return hideAnimation;
    }

    private float[] rectCenter = new float[2];

    /**
     * Returns the shared rectCenter array, which the next call overwrites.
     */
    private float[] getNavigationRectCenter() {
        rectCenter[0] = navigationRect.left + getNavigationRectWidth() / 2;
        rectCenter[1] = navigationRect.top + getNavigationRectHeight() / 2;
        return rectCenter;
    }

    private float getNavigationRectHeight() {
        return navigationRect.bottom - navigationRect.top;
    }

    private float getNavigationRectWidth() {
        return navigationRect.right - navigationRect.left;
    }

    public void showClip(Clip clip) {
        // Updates are dropped while the view is hidden or the clip is null, so a clip that should
        // show later needs another call.
        if (getVisibility() != VISIBLE || clip == null) {
            return;
        }
        this.clip = clip;
        Integer backgroundType = clip.getBackgroundType();
        if (!backgroundType.equals(this.backgroundType)) {
            this.backgroundType = backgroundType;
            int resId = BoardBackgroundCreator.getNavigationBackgroundResId(getContext(), this.backgroundType);
            backgroundView.setImageResource(resId);
        }
        updateScaleText();
        // This must run before the child views receive navigationRect and matrix, since it fills
        // in both.
        updateNavigationRect();

        rectView.setRect(navigationRect);
        boardView.setClipData(clip, matrix);
        elementView.setClipData(clip, matrix);
    }

    /**
     * Runs the auto-hide on the main thread, because the Timer task fires on the Timer's own
     * thread; 123 is the what value that AutoHideTimerTask sends.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 123:
                    hideNavigation();
                    break;
                default:
                    break;
            }
        }
    };

    public void showOrScheduleAutoHide() {
        // Animator.cancel also fires onAnimationEnd, which sets INVISIBLE, so a fade-out that is
        // cut short falls through to the fade-in branch below.
        if (hideAnimation != null && hideAnimation.isRunning()) {
            hideAnimation.cancel();
        }
        if (getVisibility() == VISIBLE) {
            // The old Timer is cancelled first, so only the newest three-second countdown fires.
            if (autoHideTimer != null) {
                autoHideTimer.cancel();
            }
            autoHideTimer = new Timer();
            autoHideTimer.schedule(new AutoHideTimerTask(), AUTO_HIDE_DELAY_MS);
        } else {
            getShowNavigationAnimation().start();
        }
    }

    private ObjectAnimator getShowNavigationAnimation() {
        if (showAnimation != null) {
            return showAnimation;
        }

        // VISIBLE is set when the fade starts so the fade can be seen; the auto-hide countdown
        // begins only when the fade-in ends.
        showAnimation = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        showAnimation.setDuration(ANIMATION_DURATION_MS);
        showAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (autoHideTimer != null) {
                    autoHideTimer.cancel();
                }
                autoHideTimer = new Timer();
                autoHideTimer.schedule(new AutoHideTimerTask(), AUTO_HIDE_DELAY_MS);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return showAnimation;
    }

    /**
     * Like showClip, but only the rectangle and the element layer are told to redraw.
     */
    public void refreshElements(Clip clip) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        this.clip = clip;
        updateNavigationRect();

        rectView.setRect(navigationRect);
        elementView.setClipData(clip, matrix);
    }

    /**
     * Counterpart of refreshElements that redraws the stroke layer instead of the element layer.
     */
    public void refreshBoard(Clip clip) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        this.clip = clip;
        updateNavigationRect();

        rectView.setRect(navigationRect);
        boardView.setClipData(clip, matrix);
    }

    /**
     * Updates the clip and the background image without redrawing the navigation content views
     */
    public void updateBackgroundOnly(Clip clip) {
        if (getVisibility() != VISIBLE || clip == null) {
            return;
        }
        this.clip = clip;
        Integer backgroundType = clip.getBackgroundType();
        if (!backgroundType.equals(this.backgroundType)) {
            this.backgroundType = backgroundType;
            int resId = BoardBackgroundCreator.getNavigationBackgroundResId(getContext(), this.backgroundType);
            backgroundView.setImageResource(resId);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();

        // Only ACTION_DOWN moves the viewport; returning true keeps the rest of the gesture here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            locateAt(eventX, eventY);
        }

        return true;
    }

    private void locateAt(float eventX, float eventY) {
        if (isNavigationRectFullScreen()) {
            return;
        }
        float[] rectCenter = getNavigationRectCenter();
        if (isPointOnNavigationEdge(eventX, eventY, getNavigationRectWidth(), getNavigationRectHeight())) {
            return;
        }
        float moveX;
        float moveY;
        // Near the left side, moveX equals the rectangle's left; near the right side it is right
        // minus the view width; otherwise it is the offset from the tap to the rectangle's center.
        // E.g. a rect with left 20 and width 40 has center 40, and a tap at 100 in a 200-wide view
        // gives -60.
        if (eventX <= getNavigationRectWidth() / 2) {
            moveX = rectCenter[0] - getNavigationRectWidth() / 2;
        } else if (eventX >= getMeasuredWidth() - getNavigationRectWidth() / 2) {
            moveX = navigationRect.right - getMeasuredWidth();
        } else {
            moveX = rectCenter[0] - eventX;
        }
        if (eventY <= getNavigationRectHeight() / 2) {
            moveY = rectCenter[1] - getNavigationRectHeight() / 2;
        } else if (eventY >= getMeasuredHeight() - getNavigationRectHeight() / 2) {
            moveY = navigationRect.bottom - getMeasuredHeight();
        } else {
            moveY = rectCenter[1] - eventY;
        }
        // Thumbnail pixels become board units by the same factor as m11; with a visibleWidth of
        // 1000, the -60 above becomes -300.
        moveX = moveX / getMeasuredWidth() * visibleWidth;
        moveY = moveY / getMeasuredHeight() * visibleHeight;

        if (moveX == 0 && moveY == 0) {
            return;
        }

        EventBus.getDefault().post(new NavigationClickEvent(moveX, moveY));
    }

    /**
     * When the viewport covers the whole thumbnail in both directions, there is nowhere to move.
     */
    private boolean isNavigationRectFullScreen() {
        return getNavigationRectWidth() >= getMeasuredWidth() && getNavigationRectHeight() >= getMeasuredHeight();
    }

    /**
     * True only when the point lies inside the rectangle and also within half its width of the
     * view's left side, within half its height of the bottom, or in a corner zone of that size at
     * the top-right or bottom-right.
     */
    private boolean isPointOnNavigationEdge(float x, float y, float rectWidth, float rectHeight) {
        if (x >= navigationRect.left && x <= navigationRect.right && y >= navigationRect.top && y <= navigationRect.bottom) {
            if ((x <= rectWidth / 2 && y <= rectHeight / 2) ||
                    x <= rectWidth / 2 ||
                    y >= getMeasuredHeight() - rectHeight / 2 ||
                    (x >= getMeasuredWidth() - rectWidth / 2 && y <= rectHeight / 2) ||
                    (x >= getMeasuredWidth() - rectWidth / 2 && y >= getMeasuredHeight() - rectHeight / 2)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On reattach, the countdown restarts only if one was created before and the view is
        // showing.
        if (autoHideTimer != null && getVisibility() == VISIBLE) {
            autoHideTimer = new Timer();
            autoHideTimer.schedule(new AutoHideTimerTask(), AUTO_HIDE_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        // Removing pending messages keeps a hide that was queued just before detaching from
        // running afterwards.
        handler.removeMessages(123);
        super.onDetachedFromWindow();
    }

    private void updateScaleText() {
        // Clip scale becomes a percentage clamped to 30..300; e.g. 0.25 shows 30% and 1.5 shows
        // 150%.
        int scale = (int) (clip.getScale() * 100);
        if (scale < 30) {
            scale = 30;
        }
        if (scale > 300) {
            scale = 300;
        }
        scaleText.setText(scale + "%");
    }

    public void setOnNavigationLocateListener(OnNavigationLocateListener listener) {
        locateListener = listener;
    }

    public interface OnNavigationLocateListener {
        void onLocate(float moveX, float moveY);
    }

    /**
     * This task runs on the Timer's thread, so it only posts a message for the handler.
     */
    private class AutoHideTimerTask extends TimerTask {

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 123;
            handler.sendMessage(message);
        }
    }
}
