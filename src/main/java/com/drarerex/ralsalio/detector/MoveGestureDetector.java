/*
 * Tracks a drag by the average position of all pointers. ACTION_DOWN stores a copy of the event as
 * the baseline, and the next ACTION_MOVE asks the listener's onMoveBegin whether to start. While
 * the gesture is in progress, each move measures delta from the baseline and adds it to a running
 * total. The baseline advances only when the pressure check passes and onMove returns true.
 * ACTION_UP or ACTION_CANCEL calls onMoveEnd and then resets the base state.
 */
package com.drarerex.ralsalio.detector;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class MoveGestureDetector extends BaseGestureDetector
 {
    public interface OnMoveGestureListener
    {
        public boolean onMoveBegin(MoveGestureDetector detector);
        public boolean onMove(MoveGestureDetector detector);
        public void onMoveEnd(MoveGestureDetector detector);
    }

    /**
     * The defaults accept the start but return false from onMove, so the baseline never advances
     * and delta keeps measuring from the ACTION_DOWN event.
     */
    public static class SimpleOnMoveGestureListener implements OnMoveGestureListener
     {
        @Override
        public boolean onMoveBegin(MoveGestureDetector detector)
         {return true;}

        @Override
        public boolean onMove(MoveGestureDetector detector)
         {return false;}

        @Override
        public void onMoveEnd(MoveGestureDetector detector){}
    }

    private final OnMoveGestureListener listener;
    private PointF currFocus;
    private PointF prevFocus;
    /**
     * Running sum of every delta; reset in the base class leaves it untouched.
     */
    private PointF totalDelta = new PointF();
    private PointF delta = new PointF();
    private static final PointF ZERO_POINT = new PointF();

    public MoveGestureDetector(Context context, OnMoveGestureListener listener)
    {
        super(context);
        this.listener = listener;
    }

    /**
     * Example: pointers at (100, 200) and (300, 400) give a focus of (200, 300).
     */
    private PointF getFocusCenter(MotionEvent e)
    {
        final int pointerCount = e.getPointerCount();
        float sumX = 0f;
        float sumY = 0f;
        for(int i=0;i<pointerCount;i++){
            sumX += e.getX(i);
            sumY += e.getY(i);
        }
        final float avgFocusX = sumX / pointerCount;
        final float avgFocusY = sumY / pointerCount;
        
        return new PointF(avgFocusX, avgFocusY);
    }

    @Override
    protected void updateStateByEvent(MotionEvent curr)
    {
        super.updateStateByEvent(curr);

        final MotionEvent prev = this.prevEvent;

        currFocus = getFocusCenter(curr);
        prevFocus = getFocusCenter(prev);

        final boolean pointerCountChanged = prev.getPointerCount()!=curr.getPointerCount();
        // When a finger lands or lifts, the average jumps to a new spot, so that step counts as
        // zero movement.
        delta = pointerCountChanged? ZERO_POINT: new PointF(currFocus.x-prevFocus.x, currFocus.y-prevFocus.y);
        totalDelta.x += delta.x;
        totalDelta.y += delta.y;
    }

    public PointF getDelta()
    {
        return delta;
    }

    public float getTotalDeltaX()
    {
        return totalDelta.x;
    }

    public float getTotalDeltaY()
    {
        return totalDelta.y;
    }

    @Override
    protected void handleInProgressEvent(int action, MotionEvent event)
    {
        switch(action)
        {
        case MotionEvent.ACTION_MOVE:
            // Skips moves when no ACTION_DOWN has stored a baseline.
            if(prevEvent==null)return;

            updateStateByEvent(event);

            // Pressure may drop by at most about a third. Example: 0.9 then 0.6 gives about 0.667,
            // which is not above 0.67, so the baseline stays put.
            final boolean isConformThreshold = (currPressure/prevPressure) > PRESSURE_THRESHOLD;
            if(isConformThreshold && listener.onMove(this)){
                prevEvent.recycle();
                this.prevEvent = MotionEvent.obtain(event);
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            listener.onMoveEnd(this);
            reset();
            break;
        }
    }

    @Override
    protected void handleStartEvent(int action, MotionEvent event)
    {
        switch(action)
        {
        case MotionEvent.ACTION_DOWN:
            // reset first recycles copies left from an earlier gesture. With prev and curr being
            // the same event, the update below leaves delta at zero and totalDelta unchanged.
            reset();
            this.prevEvent = MotionEvent.obtain(event);
            timeDelta = 0;

            updateStateByEvent(event);
            break;

        case MotionEvent.ACTION_MOVE:
            // inProgress follows the listener's answer, so a false sends later moves back here to
            // ask again.
            inProgress = listener.onMoveBegin(this);
            break;
        }
    }
}
