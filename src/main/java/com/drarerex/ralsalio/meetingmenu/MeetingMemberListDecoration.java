/*
 * Draws a thin colored line between member rows in a RecyclerView, with the height and color read
 * once from resources in the constructor.
 */
package com.drarerex.ralsalio.meetingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;

public class MeetingMemberListDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint dividerPaint;

    public MeetingMemberListDecoration(Context context) {
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.meeting_member_listview_devider);
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.meetingmemberdevidercolor));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Zero offsets reserve no gap, so each divider is painted over the top edge of the next
        // row rather than in space of its own.
        outRect.set(0, 0, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childSize = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int bottom;

        // Stops before the last attached child, so 5 visible rows get 4 dividers and none is drawn
        // under the bottom row; onDrawOver runs after the children draw, so the lines stay on top.
        for (int i = 0; i < childSize - 1; i++) {
            View child = parent.getChildAt(i);
            bottom = child.getBottom();
            c.drawRect(left, bottom, right, bottom + dividerHeight, dividerPaint);
        }
    }
}
