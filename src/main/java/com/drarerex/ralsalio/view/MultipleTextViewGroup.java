package com.drarerex.ralsalio.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarerex.ralsalio.bean.MultipleTextInfo;

import java.util.List;

/**
 * Lays out a run of coloured texts one after another, wrapping to the next line when a line is
 * full. A text that does not fit in the rest of a line is split over several lines; every piece
 * reports the position of its text in the list when tapped. setTextViewsV2 needs the group's
 * width, so it is called once the group has been laid out.
 */
public class MultipleTextViewGroup extends ViewGroup {

    public interface OnMultipleTVItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnMultipleTVItemClickListener itemClickListener;
    private float textSizeSp = 12;

    public MultipleTextViewGroup(Context context) {
        super(context);
    }

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void clearTextViews() {
        removeAllViews();
    }

    public void setTextViewsV2(List<MultipleTextInfo> textInfos) {
        int lineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float used = 0;
        for (int i = 0; i < textInfos.size(); i++) {
            MultipleTextInfo info = textInfos.get(i);
            String rest = info.getData() == null ? "" : info.getData();
            while (rest.length() > 0) {
                TextView textView = createTextView(info, i);
                Paint paint = textView.getPaint();
                int count = lineWidth <= 0 ? rest.length()
                        : paint.breakText(rest, true, lineWidth - used, null);
                if (count == 0) {
                    if (used == 0) {
                        count = 1;
                    } else {
                        used = 0;
                        continue;
                    }
                }
                String piece = rest.substring(0, count);
                textView.setText(piece);
                addView(textView);
                used += paint.measureText(piece);
                rest = rest.substring(count);
                if (rest.length() > 0) {
                    used = 0;
                }
            }
        }
        requestLayout();
    }

    private TextView createTextView(MultipleTextInfo info, final int position) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(info.getTextColor());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        textView.setIncludeFontPadding(false);
        textView.setPadding(0, 0, 0, 0);
        textView.setSingleLine(true);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int x = 0, lineHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            widest = Math.max(widest, x);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize
                : Math.min(widest + getPaddingLeft() + getPaddingRight(),
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
