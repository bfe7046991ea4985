/*
 * Holds the outcome of cutting segments as two ordered lists; merge appends another result's lists
 * onto this one, sharing the same segment objects and leaving the other result unchanged.
 */
package com.drarerex.ralsalio.model.geometry;

import java.util.ArrayList;
import java.util.List;

public class CutResult<P extends GPoint> {
    //切分后的结果集合
    public List<LineSegment<P>> firstSegments = new ArrayList<>();
    public List<LineSegment<P>> secondSegments = new ArrayList<>();

    public void merge(CutResult<P> other) {
        this.firstSegments.addAll(other.firstSegments);
        this.secondSegments.addAll(other.secondSegments);
    }
}
