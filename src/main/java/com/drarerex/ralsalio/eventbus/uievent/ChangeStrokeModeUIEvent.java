/*
 * Carries a BoardView.StrokeMode on an event tagged CHANGE_STROKE_MODE; the mode is set once in
 * the constructor and exposed through a getter, with no setter.
 */
package com.drarerex.ralsalio.eventbus.uievent;

import com.drarerex.ralsalio.board.BoardView;
import com.drarerex.ralsalio.eventbus.UIEvent;

public class ChangeStrokeModeUIEvent extends UIEvent {
    private BoardView.StrokeMode strokeMode;

    public ChangeStrokeModeUIEvent(BoardView.StrokeMode strokeMode) {
        super(EventBusMsgType.CHANGE_STROKE_MODE);
        this.strokeMode = strokeMode;
    }

    public BoardView.StrokeMode getStrokeMode() {
        return strokeMode;
    }
}
