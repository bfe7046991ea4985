/*
 * Lays out rows like LinearLayoutManager but runs smoothScrollToPosition with a tunable speed.
 * setScrollSpeed adds 0.3 times the screen density to the given value. The smooth scroller divides
 * the result by density to get milliseconds per pixel, so larger values scroll more slowly.
 * Example: speed 3 at density 2 gives 3.6, then 1.8 ms per pixel.
 */
package com.obsavel.meetmenu.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    private Context context;
    private float scrollSpeed = 1f;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public void setScrollSpeed(float speed) {
        // Needs the context from construction for the display density.
        scrollSpeed = speed + 0.3f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel, so a larger scrollSpeed makes the scroll slower.
                return scrollSpeed / displayMetrics.density;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Uses the layout manager's vector so the scroller knows which way the target
                // lies.
                return ScrollLinearLayoutManager.this
                        .computeScrollVectorForPosition(targetPosition);
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
