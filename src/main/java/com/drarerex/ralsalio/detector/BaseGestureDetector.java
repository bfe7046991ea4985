/*
 * Holds the shared state of a touch gesture detector: private copies of the previous and current
 * MotionEvent, their pressures and the time between them. onTouchEvent sends each masked action to
 * the subclass's start handler until inProgress turns true, and to its in-progress handler after
 * that. Subclasses call updateStateByEvent to refresh this state and reset to recycle both copies
 * and end the gesture.
 */
package com.drarerex.ralsalio.detector;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector 
{
    protected final Context context;
    protected boolean inProgress;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected float currPressure;
    protected float prevPressure;
    protected long timeDelta;

    protected static final float PRESSURE_THRESHOLD = 0.67f;

    public BaseGestureDetector(Context context)
    {
        this.context = context;
    }

    protected abstract void handleInProgressEvent(int action, MotionEvent event);
    protected abstract void handleStartEvent(int action, MotionEvent event);

    /**
     * prevEvent must already be set, because time and pressure are measured against it. The
     * incoming event is copied because the framework recycles it after dispatch. Example: prev at
     * 1000 ms and curr at 1016 ms give timeDelta 16.
     */
    protected void updateStateByEvent(MotionEvent curr)
    {
        final MotionEvent prev = prevEvent;

        if(currEvent!=null){
            currEvent.recycle();
            currEvent = null;
        }
        currEvent = MotionEvent.obtain(curr);

        timeDelta = curr.getEventTime() - prev.getEventTime();

        currPressure = curr.getPressure(curr.getActionIndex());
        prevPressure = prev.getPressure(prev.getActionIndex());
    }

    protected void reset()
    {
        if(prevEvent!=null){
            prevEvent.recycle();
            prevEvent = null;
        }
        if(currEvent!=null){
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
    }

    public boolean isInProgress()
    {
        return inProgress;
    }

    public long getEventTime()
    {
        return currEvent.getEventTime();
    }

    public long getTimeDelta()
    {
        return timeDelta;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // ACTION_MASK drops the pointer-index bits, so a second finger landing arrives as
        // ACTION_POINTER_DOWN whatever its index.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if(!inProgress){
            handleStartEvent(action, event);
        }else{
            handleInProgressEvent(action, event);
        }
        // Always true, so every event counts as consumed.
        return true;
    }

}
