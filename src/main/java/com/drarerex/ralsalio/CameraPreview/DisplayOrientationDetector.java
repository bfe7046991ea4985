package com.drarerex.ralsalio.CameraPreview;

import android.util.SparseIntArray;
import android.view.Surface;

/**
 * Degrees for each display rotation constant.
 */
public class DisplayOrientationDetector {

    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.put(Surface.ROTATION_0, 0);
        ORIENTATIONS.put(Surface.ROTATION_90, 90);
        ORIENTATIONS.put(Surface.ROTATION_180, 180);
        ORIENTATIONS.put(Surface.ROTATION_270, 270);
    }
}
