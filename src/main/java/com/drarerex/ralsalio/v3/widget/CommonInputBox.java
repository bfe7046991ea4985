/*
 * Labelled text input row. The constructor inflates the layout, sets the title and hint from
 * attributes, caps the input length, and hides the background view for the last item.
 * getInputBoxMsg and setBoxMsg read and write the EditText text.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

/**
 * 信息输入框
 */

public class CommonInputBox extends FrameLayout {

    private final EditText inputView;

    public CommonInputBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.common_input_box, this);

        TextView titleView = findViewById(R.id.tv_title);
        inputView = findViewById(R.id.et_content);
        View itemBg = findViewById(R.id.item_bg);

        //获取属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonInputBox);
        int title = ta.getResourceId(R.styleable.CommonInputBox_inputBoxTitle, R.string.meeting_id);
        int hintTitle = ta.getResourceId(R.styleable.CommonInputBox_inputBoxHint, R.string.please_input_meeting_id);
        boolean isEnd = ta.getBoolean(R.styleable.CommonInputBox_isInputBoxEnd, false);
        // When the attribute is absent the cap is 6 characters. setFilters replaces any filters
        // the layout declared on the EditText.
        int maxEms = ta.getInt(R.styleable.CommonInputBox_itemMaxEms, 6);
        // 设置EditText最大输入字符数
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxEms)});
        ta.recycle();

        titleView.setText(title);
        inputView.setHint(hintTitle);


        // When isInputBoxEnd is true, item_bg becomes INVISIBLE, so its space is kept.
        itemBg.setVisibility(isEnd ? INVISIBLE : VISIBLE);

    }

    /**
     * Never returns null; it returns "" when the input view is missing.
     */
    public String getInputBoxMsg() {
        if (inputView == null) {
            return "";
        }
        return inputView.getText().toString();
    }

    public void setBoxMsg(String msg) {
        inputView.setText(msg);
    }
}
