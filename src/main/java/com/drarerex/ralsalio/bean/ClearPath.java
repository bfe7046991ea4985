package com.drarerex.ralsalio.bean;

import android.graphics.Path;

/**
 * A path that the eraser sweeps; the type marks it apart from drawn paths.
 */
public class ClearPath extends Path {

    public ClearPath() {
        super();
    }
}
