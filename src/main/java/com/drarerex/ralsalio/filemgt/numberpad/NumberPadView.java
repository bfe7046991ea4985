/*
 * A custom RelativeLayout that inflates the same layout as NumberPadFragment and wires the same
 * keypad into it, editing an EditText instead of a TextView. Input is capped at eight characters,
 * and in password mode a toast reports any attempt to type past that cap. Confirm passes the text
 * to the listener set through setOnNumPadFragmentListener, and only when one is set; the hint is
 * applied later through setHintTextId.
 */
package com.drarerex.ralsalio.filemgt.numberpad;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

/**
 * 数字键盘View
 */
public class NumberPadView extends RelativeLayout {
    // 密码
    public static final int MODE_PASSWORD = 0;
    public static final int MODE_TEXT = 1;

    private EditText inputText;
    private Integer hintResId;
    private OnNumPadFragmentListener listener;
    private RecyclerView recyclerView;
    private NumberPadAdapter adapter;
    /**
     * Starts at 0, which is MODE_PASSWORD, until setMode is called.
     */
    private int mode;

    public NumberPadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.number_pad_fragment, this, true);
        setupViews();
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.recyclerView);
        inputText = findViewById(R.id.num_text_view);
        // TYPE_NULL keeps the field from being set up for normal keyboard text entry, so its text
        // changes through the pad's callbacks.
        inputText.setInputType(InputType.TYPE_NULL);
        GridLayoutManager layoutManager;
        // hintResId is still null during construction, so unboxing it for setHint throws and the
        // catch clears the text; setHintTextId supplies the real hint later.
        try {
            inputText.setHint(hintResId);
        } catch (Exception e) {
            inputText.setText("");
        }

        layoutManager = new GridLayoutManager(getContext(), 3) ;
        adapter = new NumberPadAdapter(new NumberPadAdapter.OnNumberPadAdapterClickListener() {
            @Override
            public void onConfirm() {
                String inputText = NumberPadView.this.inputText.getText().toString();
                if (null != listener) {
                    listener.onTextConfirmed(inputText);
                }
            }

            @Override
            public void onBackspace() {
                deleteLastChar();
            }

            @Override
            public void onNumberClick(String number) {
                int length = NumberPadView.this.inputText.getText().toString().length();
                // Once the text reaches 8 characters the digit is dropped, so "12345678" stays as
                // it is; only MODE_PASSWORD shows the length error toast.
                if (length >= 8) {
                    if (mode == MODE_PASSWORD) {
                        ToastUtil.showToast(getContext(), getContext().getString(R.string.create_meeting_pwd_length_error));
                    }
                    return;
                }

                appendText(number);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(),
                RecyclerView.VERTICAL, ContextCompat.getColor(getContext(), R.color.color_gray_ededed)));
        recyclerView.setAdapter(adapter);
    }

    public int getMode() {
        return mode;
    }

    public void clearText() {
        if (null != inputText) {
            inputText.setText("");
        }
    }

    public void setHintTextId(@StringRes int resId) {
        hintResId = resId;
        // inputText was found in the constructor, so the hint applies immediately.
        inputText.setHint(hintResId);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnNumPadFragmentListener(OnNumPadFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * 追加文本
     */
    private void appendText(String text) {
        String originText = inputText.getText().toString();
        String newText = originText + text;
        inputText.setText(newText);
    }

    /**
     * 删除最后一个字符
     */
    private void deleteLastChar() {
        String oldString = inputText.getText().toString();
        int len = oldString.length();
        // Empty text is left untouched; otherwise one character is removed from the end.
        if (len <= 0) {
            return;
        }

        String newString = oldString.substring(0, len - 1);
        inputText.setText(newString);
    }
}
