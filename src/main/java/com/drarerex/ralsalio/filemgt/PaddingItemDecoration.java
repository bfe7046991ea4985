/*
 * Gives every RecyclerView item the same inset, in pixels, on all four sides.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** create a custom RecyclerView.ItemDecoration for proper padding and spacing between items */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int padding;

    public PaddingItemDecoration(Context context, int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Insets of neighbours add up. Example: padding 8 leaves a 16-pixel gap between adjacent
        // items and 8 pixels at the list edges.
        outRect.left = padding;
        outRect.top = padding;
        outRect.right = padding;
        outRect.bottom = padding;
    }
}
