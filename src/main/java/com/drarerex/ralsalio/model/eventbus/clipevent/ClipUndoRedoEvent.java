/*
 * ClipEvent fixed to UNDO_REDO_STATE that carries the two flags, which are given only through the
 * constructor and have no setters.
 */
package com.drarerex.ralsalio.model.eventbus.clipevent;

import com.drarerex.ralsalio.model.eventbus.ClipEvent;

/**
 * 撤销/重做状态 消息
 */
public class ClipUndoRedoEvent extends ClipEvent {

    boolean canUndo;
    boolean canRedo;

    public ClipUndoRedoEvent(boolean canUndo, boolean canRedo) {
        super(EventBusMsgType.UNDO_REDO_STATE);
        this.canUndo = canUndo;
        this.canRedo = canRedo;
    }

    public boolean isCanRedo() {
        return canRedo;
    }

    public boolean isCanUndo() {
        return canUndo;
    }
}
