/*
 * Records one edit as the strokes it added and the strokes it removed, and builds the inverse edit
 * by swapping those two lists.
 */
package com.drarerex.ralsalio.model.bean;

import java.util.ArrayList;
import java.util.List;

public class StrokeOperation   {
    private List<Stroke> removeStrokes;
    private List<Stroke> addStrokes;

    /**
     * Both lists are copied, but the Stroke objects in them are still shared with the caller.
     */
    StrokeOperation(List<Stroke> add, List<Stroke> remove) {
        this.removeStrokes = new ArrayList<>();
        this.addStrokes = new ArrayList<>();
        addStrokes.addAll(add);
        removeStrokes.addAll(remove);
    }

    public List<Stroke> getAddStrokes() {
        return addStrokes;
    }

    public List<Stroke> getRemoveStrokes() {
        return removeStrokes;
    }

    /**
     * Clones each stroke, so the inverse shares no Stroke objects with this operation; clone keeps
     * ids, so the strokes still match by id.
     */
    StrokeOperation reverseOperation() {
        List<Stroke> add = new ArrayList<>();
        for (Stroke s : removeStrokes) {
            add.add(s.clone());
        }
        List<Stroke> remove = new ArrayList<>();
        for (Stroke s : addStrokes) {
            remove.add(s.clone());
        }
        return new StrokeOperation(add, remove);
    }
}
