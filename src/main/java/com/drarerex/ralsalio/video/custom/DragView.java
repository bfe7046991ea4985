/*
 * Image view that the user drags around the screen by changing its right and top margins; it
 * reports a tap through its own listener only when no drag happened. onMeasure caches its own size
 * and the screen size, which bound the margins. onTouchEvent records the finger position and
 * starting margins on press, moves the view once the finger passes a threshold, and decides on
 * release whether the gesture was a tap. It needs MarginLayoutParams from its parent and is
 * positioned from the right edge.
 */
package com.drarerex.ralsalio.video.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarerex.ralsalio.model.Screen;

@SuppressLint("AppCompatCustomView")
public class DragView extends ImageView {

    private Context context;

    /**
     * Set once a move passes the threshold and reset on each press; callers read it to tell a drag
     * from a tap.
     */
    private boolean isDragged = false;

    private MyClickListener clickListener;
    //右边距
    private float startRightMargin;
    //上边距
    private float startTopMargin;
    //按下时手指的屏幕坐标
    private float offsetX;
    private float offsetY;
    //自身宽高
    private int measuredWidth;
    private int measuredHeight;
    //屏幕宽高
    private int screenWidth;
    private int screenHeight;
    /**
     * Time of the last delivered click, used to drop clicks that follow within 500 ms.
     */
    private long lastClickTime;


    public boolean isDragged() {
        return isDragged;
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        // Screen size is read from Screen at each measure, so the drag bounds follow whatever
        // those fields hold then.
        screenWidth = Screen.screenWidth;
        screenHeight = Screen.screenHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event while the view is enabled keeps ACTION_MOVE and ACTION_UP
        // coming to this view.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                isDragged = false;
                offsetX = event.getRawX();
                offsetY = event.getRawY();
                ViewGroup.MarginLayoutParams laParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                startRightMargin = laParams.rightMargin;
                startTopMargin = laParams.topMargin;
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                // X is reversed because the view is placed by its right margin. Moving the finger
                // 30 px left gives endX 30, so a right margin of 20 becomes 50 and the view moves
                // left.
                float endX = offsetX - rawX;
                float endY = rawY - offsetY;
                // Moves of 10 px or less on both axes count as finger jitter and do not start a
                // drag.
                if (Math.abs(endX) > 10 || Math.abs(endY) > 10) {
                    isDragged = true;
                    //计算控件 移动后的X Y 坐标
                    int moveRightMargin = (int) (startRightMargin + endX);
                    int moveTopMargin = (int) (startTopMargin + endY);
                    // Clamping keeps the view fully on screen: the right margin stays within 0 to
                    // screenWidth - measuredWidth, and the top margin within 0 to screenHeight -
                    // measuredHeight.
                    if (moveRightMargin < 0) {
                        moveRightMargin = 0;
                    } else if (moveRightMargin > screenWidth - measuredWidth) {
                        moveRightMargin = screenWidth - measuredWidth;
                    }
                    if (moveTopMargin < 0) {
                        moveTopMargin = 0;
                    } else if (moveTopMargin > screenHeight - measuredHeight) {
                        moveTopMargin = screenHeight - measuredHeight;
                    }
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
                    layoutParams.rightMargin = moveRightMargin;
                    layoutParams.topMargin = moveTopMargin;
                    setLayoutParams(layoutParams);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                // A drag or a cancel ends without a click.
                if (isDragged || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                if (clickListener != null) {
                    // onClick fires only on a release more than 500 ms after the previous
                    // delivered click.
                    if (System.currentTimeMillis() - lastClickTime > 500) {
                        lastClickTime = System.currentTimeMillis();
                        clickListener.onClick();
                    }
                }
                break;
        }
        return true;
    }

    public void setOnMyClickListener(MyClickListener listener) {
        clickListener = listener;
    }

    public interface MyClickListener {
        void onClick();
    }

}
