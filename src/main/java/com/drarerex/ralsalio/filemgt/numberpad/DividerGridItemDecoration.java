/*
 * Adds dividers between the cells of a grid RecyclerView. getItemOffsets uses getSpanCount and the
 * isLastRow/isLastColumn checks to find where an item sits, then reserves dividerSize pixels on
 * its right edge, its bottom edge, or both. onDraw paints a bar under every attached child and a
 * bar to the right of it, using one shared Paint, into the space those offsets leave. The divider
 * thickness and color are fixed once in the constructor.
 */
package com.drarerex.ralsalio.filemgt.numberpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private int orientation = RecyclerView.VERTICAL;
    private int dividerSize = 1;
    private Paint dividerPaint;

    /**
     * Returns -1 when the layout manager is neither a GridLayoutManager nor a
     * StaggeredGridLayoutManager; callers pass that value straight into their modulo tests.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Grid positions fill rows left to right, so every spanCount-th item ends a row: with
            // 3 spans, positions 2, 5, 8 and 11.
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                // A horizontal staggered grid fills columns, so its last column is found with the
                // same remainder arithmetic that isLastRow uses for vertical grids.
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Items at or after childCount - childCount % spanCount count as the last row. With 11 items
     * and 3 spans that is 11 - 2 = 9, so positions 9 and 10. For grids, when the remainder is 0
     * the final spanCount items count as the last row.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With the number pad's 12 items and 3 spans the remainder is 0, so the last row
            // starts at 12 - 3 = 9 and holds positions 9, 10 and 11.
            if (pos >= childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount)) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos >= childCount - childCount % spanCount) {
                    return true;
                }
            } else {
                // Horizontal staggered items run down each column, so every spanCount-th item sits
                // at the bottom edge.
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public DividerGridItemDecoration(Context context, int orientation, @ColorInt int dividerColor) {
        this(context, orientation, dividerColor, 1);
    }

    public DividerGridItemDecoration(Context context, int orientation, @ColorInt int dividerColor, int dividerSizeInDp) {
        this.orientation = orientation;
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }

        // The cast truncates the pixel value: 1dp at density 2.0 gives 2px, while at density 0.75
        // it gives 0.75, which becomes 0.
        this.dividerSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerSizeInDp, context.getResources().getDisplayMetrics());
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        int spanCount = getSpanCount(parent);
        // Uses the adapter's total item count rather than the attached children, so the row and
        // column tests work on adapter positions.
        int childCount = parent.getAdapter().getItemCount();
        // The last-row test runs first, so an item in both the last row and the last column, such
        // as position 11, gets only a right offset; position 4 falls through to both.
        if (isLastRow(parent, itemPosition, spanCount, childCount)) { //如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, dividerSize, 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) { //如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, dividerSize);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // ItemDecoration.onDraw runs before the item views draw, so any part of a bar under a
        // child is covered by it.
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extending right by dividerSize fills the corner where this bottom bar meets the
            // vertical bar from drawVertical.
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts at the child's right margin and spans the child's full height, including its
            // vertical margins.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

}
