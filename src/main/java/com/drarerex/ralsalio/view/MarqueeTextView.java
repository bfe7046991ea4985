/*
 * Text view that always reports itself focused, so a marquee line keeps scrolling even while
 * another view holds focus; the constructors only pass their arguments through.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 用于滚动显示的TextView。
 * 始终视为已获取焦点，使跑马灯效果持续有效。
 */
public class MarqueeTextView extends AppCompatTextView {

  public MarqueeTextView(Context context) {
    super(context);
  }

  public MarqueeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean isFocused() {
    return true;
  }
}
