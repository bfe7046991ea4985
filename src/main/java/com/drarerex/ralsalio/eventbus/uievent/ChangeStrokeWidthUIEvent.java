/*
 * Carries a float stroke width on an event tagged CHANGE_STROKE_WIDTH, set once in the constructor
 * and read back unchanged through the getter.
 */
package com.drarerex.ralsalio.eventbus.uievent;

import com.drarerex.ralsalio.eventbus.UIEvent;

public class ChangeStrokeWidthUIEvent extends UIEvent {
    private float strokeWidth;

    public ChangeStrokeWidthUIEvent(float strokeWidth) {
        super(EventBusMsgType.CHANGE_STROKE_WIDTH);
        this.strokeWidth = strokeWidth;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
