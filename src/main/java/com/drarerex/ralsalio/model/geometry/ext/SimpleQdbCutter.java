/*
 * Implements the quadratic Bézier cutter by ignoring the curve points and ratio and returning the
 * passed point as it came.
 */
package com.drarerex.ralsalio.model.geometry.ext;

import com.drarerex.ralsalio.model.geometry.GPoint;
import com.drarerex.ralsalio.model.geometry.QuadBezierCutter;

public class SimpleQdbCutter implements QuadBezierCutter<GPoint> {

    @Override
    public GPoint Cut(GPoint start, GPoint con1, GPoint end, float ratio, GPoint GPoint) {
        return GPoint;
    }
}
