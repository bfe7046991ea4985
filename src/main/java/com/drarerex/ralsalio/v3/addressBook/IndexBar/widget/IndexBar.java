package com.drarerex.ralsalio.v3.addressBook.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drarerex.ralsalio.v3.addressBook.IndexBar.bean.BaseIndexPinyinBean;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 通讯录右侧的索引栏：A-Z、#，触摸时显示提示并把列表滚动到对应分组
 */
public class IndexBar extends View {
    public static final String INDEX_OTHER = "#";
    private static final List<String> INDEX_STRINGS = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", INDEX_OTHER);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width;
    private int height;
    private int gapHeight;

    private TextView hintTextView;
    private boolean needCompare;
    private LinearLayoutManager layoutManager;
    private List<? extends BaseIndexPinyinBean> sourceData;

    private android.icu.text.Transliterator transliterator;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setColor(Color.parseColor("#666666"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        gapHeight = (height - getPaddingTop() - getPaddingBottom()) / INDEX_STRINGS.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        Rect bounds = new Rect();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        for (int i = 0; i < INDEX_STRINGS.size(); i++) {
            String index = INDEX_STRINGS.get(i);
            paint.getTextBounds(index, 0, index.length(), bounds);
            int baseline = (int) ((gapHeight - fontMetrics.bottom - fontMetrics.top) / 2);
            canvas.drawText(index, width / 2 - bounds.width() / 2, top + gapHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (gapHeight <= 0) {
                    break;
                }
                int pressI = (int) ((event.getY() - getPaddingTop()) / gapHeight);
                if (pressI < 0) {
                    pressI = 0;
                } else if (pressI >= INDEX_STRINGS.size()) {
                    pressI = INDEX_STRINGS.size() - 1;
                }
                String index = INDEX_STRINGS.get(pressI);
                if (hintTextView != null) {
                    hintTextView.setVisibility(View.VISIBLE);
                    hintTextView.setText(index);
                }
                int position = getPositionByTag(index);
                if (position != -1 && layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            default:
                if (hintTextView != null) {
                    hintTextView.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }

    private int getPositionByTag(String tag) {
        if (sourceData == null || sourceData.isEmpty() || TextUtils.isEmpty(tag)) {
            return -1;
        }
        for (int i = 0; i < sourceData.size(); i++) {
            if (tag.equals(sourceData.get(i).getIndexTag())) {
                return i;
            }
        }
        return -1;
    }

    public IndexBar setHintTextView(TextView hintTextView) {
        this.hintTextView = hintTextView;
        return this;
    }

    public IndexBar setNeedCompare(boolean needCompare) {
        this.needCompare = needCompare;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * 填充每项的拼音与索引标签；needCompare为true时按拼音原地排序（#排最后）
     */
    public IndexBar setSourceData(List<? extends BaseIndexPinyinBean> sourceData) {
        this.sourceData = sourceData;
        if (sourceData == null) {
            return this;
        }
        for (BaseIndexPinyinBean bean : sourceData) {
            String pinyin = toPinyin(bean.getIndexText());
            bean.setPinyin(pinyin);
            String tag = TextUtils.isEmpty(pinyin) ? INDEX_OTHER : pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
            bean.setIndexTag(tag.matches("[A-Z]") ? tag : INDEX_OTHER);
        }
        if (needCompare) {
            Collections.sort(sourceData, new Comparator<BaseIndexPinyinBean>() {
                @Override
                public int compare(BaseIndexPinyinBean o1, BaseIndexPinyinBean o2) {
                    boolean other1 = INDEX_OTHER.equals(o1.getIndexTag());
                    boolean other2 = INDEX_OTHER.equals(o2.getIndexTag());
                    if (other1 != other2) {
                        return other1 ? 1 : -1;
                    }
                    return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
                }
            });
        }
        invalidate();
        return this;
    }

    /**
     * 汉字转为拼音（无声调、无空格），其余字符原样保留
     */
    private String toPinyin(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        if (transliterator == null) {
            transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "");
    }
}
