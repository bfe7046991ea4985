/*
 * Carries a stroke colour int on an event tagged CHANGE_STROKE_COLOR; the value is set once in the
 * constructor and only read afterwards.
 */
package com.drarerex.ralsalio.eventbus.uievent;

import com.drarerex.ralsalio.eventbus.UIEvent;

public class ChangeStrokeColorUIEvent extends UIEvent {
    private int strokeColor;

    public ChangeStrokeColorUIEvent(int strokeColor) {
        super(EventBusMsgType.CHANGE_STROKE_COLOR);
        this.strokeColor = strokeColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
