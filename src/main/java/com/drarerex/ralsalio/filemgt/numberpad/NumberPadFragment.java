/*
 * Hosts the number pad as a Fragment. It inflates a layout holding a text view and a RecyclerView,
 * shows a NumberPadAdapter in a three-column grid with dividers, and edits the shown text as keys
 * are tapped. Digits are appended, backspace drops the last character, and confirm passes the
 * current text to the public listener field, which the host sets and onDetach clears.
 */
package com.drarerex.ralsalio.filemgt.numberpad;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;

import org.jetbrains.annotations.Nullable;

public class NumberPadFragment extends Fragment {

    private TextView numberTextView;
    private Integer hintResId;
    /**
     * Assigned directly by the host; onConfirm calls it without a null check, so it must be set
     * before the user confirms.
     */
    public OnNumPadFragmentListener listener;
    private RecyclerView recyclerView;

    public void setHintResId(Integer resId) {
        this.hintResId = resId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt yields 0 when the key is absent, and it replaces any value given earlier through
        // setHintResId.
        hintResId = getArguments().getInt("number_pad_res_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.number_pad_fragment, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerView);
        numberTextView = view.findViewById(R.id.num_text_view);

        // If the id cannot be resolved as a string resource, setHint throws and the catch leaves
        // the text empty instead.
        try {
            numberTextView.setHint(hintResId);
        } catch (Exception e) {
            numberTextView.setText("");
        }

        // Three spans match the adapter's row-by-row key order, which gives four rows of three
        // keys.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3) ;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getContext(),
                RecyclerView.VERTICAL, Color.parseColor("#EDEDED")));
        NumberPadAdapter adapter = new NumberPadAdapter(new NumberPadAdapter.OnNumberPadAdapterClickListener() {
            @Override
            public void onConfirm() {
                String inputText = numberTextView.getText().toString();
                listener.onTextConfirmed(inputText);
            }

            @Override
            public void onBackspace() {
                deleteLastChar();
            }

            @Override
            public void onNumberClick(String number) {
                appendText(number);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 追加文本
     */
    private void appendText(String text) {
        String originText = numberTextView.getText().toString();
        String newText = originText + text;
        numberTextView.setText(newText);
    }

    /**
     * Does nothing until onViewCreated has found the text view.
     */
    public void clearText() {
        if (null != numberTextView) {
            numberTextView.setText("");
        }
    }

    /**
     * 删除最后一个字符
     */
    private void deleteLastChar() {
        // Empty text is left untouched; otherwise the last character is cut, so "123" becomes
        // "12".
        String oldString = numberTextView.getText().toString();
        int len = oldString.length();
        if (len <= 0) {
            return;
        }
        String newString = oldString.substring(0, len - 1);
        numberTextView.setText(newString);
    }
}
