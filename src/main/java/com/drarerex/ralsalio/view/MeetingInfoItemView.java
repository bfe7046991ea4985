/*
 * Labelled row for meeting details that shows a key and a value in one of three layouts, chosen by
 * the style attribute: single-line text, multi-line text or an editable field. In the editable
 * style a counter shows the current length against maxLength, and typed text longer than maxLength
 * is cut back. setAvailableEnter can block line breaks in that field. textChanged records user
 * edits: the text watcher sets it, and setValueText clears it after a programmatic set, so
 * isTextChanged reports whether the user typed. getValueText and setValueText read or write
 * whichever view the current style uses.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.LocaleUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;

import org.jetbrains.annotations.Nullable;

public class MeetingInfoItemView extends FrameLayout {

  public static final int STYLE_SINGLE_LINE = 0;
  public static final int STYLE_MULTI_LINE = 1;
  public static final int STYLE_EDITABLE = 2;
  private static final String TAG = MeetingInfoItemView.class.getSimpleName();
  private TextView keyText;
  private TextView valueText;
  private TextView textLimit;
  private EditText itemValueEdt;
  private boolean textChanged;
  private boolean availableEnter = true;//判断是否允许回车键输入换行，默认支持
  private int style;
  /**
   * Read from max_input_text_size. When that attribute is absent it is Integer.MAX_VALUE, so
   * truncation never triggers and the counter and hint show that number.
   */
  private int maxLength;


  public MeetingInfoItemView(@NonNull Context context) {
    this(context, null);
  }


  public boolean isAvailableEnter() {
    return availableEnter;
  }

  public boolean isTextChanged() {
    return textChanged;
  }

  public EditText getItemValueEdt() {
    return itemValueEdt;
  }

  /**
   * Falls back to an empty string when the style's view or its text is missing, so callers never
   * get null.
   */
  public String getValueText() {
    if (style == STYLE_EDITABLE) {
      if (itemValueEdt != null && itemValueEdt.getText() != null) {
        return itemValueEdt.getText().toString();
      }
    } else {
      if (valueText != null && valueText.getText() != null) {
        return valueText.getText().toString();
      }
    }

    return "";
  }

  /**
   * Acts only in the editable style: it focuses the field, opens the soft keyboard and selects all
   * the text. It does nothing for the two text styles.
   */
  public void selectAllText() {
    LogUtil.printVerbose(TAG, "selectAll");
    if (style == STYLE_EDITABLE) {
      if (itemValueEdt != null && itemValueEdt.getText() != null) {
        itemValueEdt.setFocusable(true);
        itemValueEdt.setSelected(true);
        itemValueEdt.setSelectAllOnFocus(true);
        itemValueEdt.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(itemValueEdt, 0);
        itemValueEdt.selectAll();
      }
    }
  }


  /**
   * Both setters run even if the first one fails, and the result is true only when the key and the
   * value were both set.
   */
  public boolean setKeyAndValue(String keyTextStr, String valueTextStr) {
    boolean keySet = setKeyText(keyTextStr);
    boolean valueSet = setValueText(valueTextStr);
    return keySet && valueSet;
  }

  public boolean setKeyText(String str) {
    if (keyText != null && str != null) {
      keyText.setText(str);
      return true;
    }
    return false;
  }

  public void resetTextChanged() {
    textChanged = false;
  }

  /**
   * A null value is shown as empty text.
   */
  public boolean setValueText(CharSequence str) {
    if (str == null) {
      str = "";
    }
    if (style == STYLE_EDITABLE) {
      if (itemValueEdt != null) {
        // The counter is written before setText, and the watcher then writes it again with the
        // same length.
        textLimit.setText(String.valueOf(str.length() + "/" + maxLength));
        itemValueEdt.setText(str);
        // Has to come after setText, because setText fires afterTextChanged, which sets
        // textChanged to true. Resetting here means only user edits leave the flag set.
        resetTextChanged();
        return true;
      }
    } else {
      if (valueText != null) {
        valueText.setText(str);
        return true;
      }
    }
    return false;
  }

  public void setAvailableEnter(boolean availableEnter) {
    this.availableEnter = availableEnter;
  }

  public MeetingInfoItemView(@NonNull final Context context,
                             @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }


  public MeetingInfoItemView(@NonNull final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MeetingInfoItemView);
    style = array.getInt(R.styleable.MeetingInfoItemView_style, STYLE_SINGLE_LINE);
    String keyTextStr = array.getString(R.styleable.MeetingInfoItemView_keyText);
    maxLength = array.getInteger(R.styleable.MeetingInfoItemView_max_input_text_size, Integer.MAX_VALUE);
    boolean hideLengthInput = array.getBoolean(R.styleable.MeetingInfoItemView_hide_length_limit, false);
    boolean isSelectAllOnFocus = array.getBoolean(R.styleable.MeetingInfoItemView_select_all_on_focus, false);
    array.recycle();

    // A missing or empty keyText attribute leaves the label empty.
    if (TextUtils.isEmpty(keyTextStr)) {
      keyTextStr = "";
    }
    String local = LocaleUtil.getLocale();
    switch (style) {
      case STYLE_SINGLE_LINE:
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_info_item_view_single_line, this);
        valueText = findViewById(R.id.item_value_tv);
        break;
      case STYLE_MULTI_LINE:
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_info_item_view_mult_line, this);
        valueText = findViewById(R.id.item_value_tv);
        // When LocaleUtil reports en-us (compared ignoring case), the value's start margin is set
        // to 150 dp in place of the layout's own margin.
        if (local.equalsIgnoreCase("en-us")) {
          LayoutParams layoutParams = (LayoutParams) valueText.getLayoutParams();
          layoutParams.setMarginStart(ScreenUtil.dp2px(context, 150));
          valueText.setLayoutParams(layoutParams);
        }
        break;
      case STYLE_EDITABLE:
        LayoutInflater.from(context).inflate(R.layout.layout_meeting_info_item_view_editable, this);
        itemValueEdt = findViewById(R.id.item_value_edt);
        textLimit = findViewById(R.id.text_limit);
        if (hideLengthInput) {
          textLimit.setVisibility(GONE);
        }
        if (isSelectAllOnFocus) {
          itemValueEdt.setSelectAllOnFocus(true);
        }
        if (local.equalsIgnoreCase("en-us")) {
          RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemValueEdt.getLayoutParams();
          layoutParams.setMarginStart(ScreenUtil.dp2px(context, 150));
          itemValueEdt.setLayoutParams(layoutParams);
        }
        // The hint fills maxLength into a string resource, and the counter starts at 0.
        itemValueEdt.setHint(String.format(getResources().getString(R.string.str_input_text_limit), maxLength));
        textLimit.setText(String.valueOf("0/" + maxLength));
        // When line breaks are blocked, an inserted source that is exactly "\r\n", "\r" or "\n" is
        // replaced with nothing. Returning null keeps all other input as typed.
        itemValueEdt.setFilters(new InputFilter[]{
                new InputFilter() {
                  public CharSequence filter(CharSequence source, int start, int end,
                                             Spanned dest, int dstart, int dend) {
                    // The flag is read on each edit, so calling setAvailableEnter after
                    // construction still takes effect.
                    if (isAvailableEnter()) {
                      return source;
                    } else {
                      if (source.equals("\r\n")
                              || source.equals("\r")
                              || source.equals("\n")
                              ) {
                        return "";
                      }
                      return null;
                    }
                  }
                }
        });

        itemValueEdt.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            LogUtil.printVerbose(TAG, "beforeTextChanged");
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.printVerbose(TAG, "onTextChanged s =" + s + " , start: " + start + " , before: " + before + " , count: " + count);

            // The counter shows the raw length, spaces included, while the limit check below uses
            // the trimmed text.
            String len = (s.length() + "/" + maxLength);
            textLimit.setText(len);
            textLimit.setTextColor(Color.parseColor("#8A000000"));
            String sstr = s.toString().trim();
            if (TextUtils.isEmpty(sstr)) {
              return;
            }
            // Example with maxLength 10: typing an 11th non-space character gives a trimmed length
            // of 11, which is over the limit, so the text is replaced by its first 10 trimmed
            // characters.
            if (sstr.length() <= maxLength) {
              return;
            }
            // The cut is taken from the trimmed string, so leading and trailing spaces are dropped
            // along with the excess.
            String subStr = sstr.substring(0, maxLength);
            // setText re-enters this method with 10 characters, which writes "10/10" in grey and
            // returns early. The cursor is then moved to the end and the counter is turned orange.
            // Because the orange color is set after setText, it is the color that remains.
            itemValueEdt.setText(subStr);
            itemValueEdt.setSelection(subStr.length());
            textLimit.setTextColor(ContextCompat.getColor(getContext(), R.color.color_orange_ff9300));
          }

          @Override
          public void afterTextChanged(Editable s) {
            LogUtil.printVerbose(TAG, "afterTextChanged");
            textChanged = true;
          }
        });

        itemValueEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
              if (isSelectAllOnFocus) {
                itemValueEdt.selectAll();
              } else {
                // Without select-all-on-focus, the cursor is placed at the end of the text.
                itemValueEdt.setSelection(itemValueEdt.getText().length());
              }
              LogUtil.printVerbose(TAG, "itemValueEdt 获得焦点:");
            }
          }
        });
        break;
    }

    // Looked up for every style, so each of the three layouts must contain item_key_tv.
    keyText = findViewById(R.id.item_key_tv);
    keyText.setText(keyTextStr);
  }
}
