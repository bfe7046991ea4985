/*
 * Supplies the twelve keys of a numeric keypad to a RecyclerView and turns taps into callbacks.
 * initItems fixes the key order. onBindViewHolder stores each key's code in its holder and sets
 * its label or background. The click handler reads that stored code back to choose confirm,
 * backspace or a digit on the listener given to the constructor.
 */
package com.drarerex.ralsalio.filemgt.numberpad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;

import java.util.ArrayList;
import java.util.List;

public class NumberPadAdapter extends RecyclerView.Adapter<NumberPadAdapter.NumberPadHolder> {

    private List<Integer> items;
    private OnNumberPadAdapterClickListener listener;

    public interface OnNumberPadAdapterClickListener {
        void onConfirm();
        void onBackspace();
        /**
         * Receives the tapped digit as a one-character string such as "7".
         */
        void onNumberClick(String number);
    }

    public NumberPadAdapter(@NonNull OnNumberPadAdapterClickListener listener) {
        // items is always null at this point in a new instance, so the list is created here before
        // initItems fills it.
        if (null == items) {
            items = new ArrayList<>();
        }

        initItems();
        this.listener = listener;
    }

    /**
     * Keys are listed row by row for a three-column grid: 7 8 9, then 4 5 6, then 1 2 3, then 0
     * followed by the codes -1 for confirm and -2 for backspace.
     */
    private void initItems() {
        items.add(7);
        items.add(8);
        items.add(9);
        items.add(4);
        items.add(5);
        items.add(6);
        items.add(1);
        items.add(2);
        items.add(3);
        items.add(0);
        items.add(-1);
        items.add(-2);
    }

    @Override
    public void onBindViewHolder(final NumberPadHolder holder, final int position) {
        final Integer key = items.get(position);
        // The codes -1 and -2 get a drawable instead of text, and each digit from 0 to 9 gets its
        // own number as its label.
        switch (key) {
            case -1:
                holder.setValue(-1);
                holder.button.setBackgroundResource(R.drawable.num_confirm_button);
                break;
            case -2:
                holder.setValue(-2);
                holder.button.setBackgroundResource(R.drawable.num_backspace_button);
                break;
            case 0:
                holder.setValue(0);
                holder.button.setText("0");
                break;
            case 1:
                holder.setValue(1);
                holder.button.setText("1");
                break;
            case 2:
                holder.setValue(2);
                holder.button.setText("2");
                break;
            case 3:
                holder.setValue(3);
                holder.button.setText("3");
                break;
            case 4:
                holder.setValue(4);
                holder.button.setText("4");
                break;
            case 5:
                holder.setValue(5);
                holder.button.setText("5");
                break;
            case 6:
                holder.setValue(6);
                holder.button.setText("6");
                break;
            case 7:
                holder.setValue(7);
                holder.button.setText("7");
                break;
            case 8:
                holder.setValue(8);
                holder.button.setText("8");
                break;
            case 9:
                holder.setValue(9);
                holder.button.setText("9");
                break;
        }

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read from the holder at tap time, so it reflects the holder's
                // latest binding rather than the position it was bound to when the listener was
                // set.
                int value = holder.getValue();
                if (value == -1) {
                    listener.onConfirm();
                } else if (value == -2) {
                    listener.onBackspace();
                } else {
                    listener.onNumberClick(Integer.toString(value));
                }
            }
        });
    }

    @Override
    public NumberPadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.num_pad_item, parent, false);
        return new NumberPadHolder(v);
    }

    @Override
    public int getItemCount() {
        // Returns 12 here, because the constructor creates items and fills it.
        return null == items ? 0 : items.size();
    }

    class NumberPadHolder extends RecyclerView.ViewHolder {

        private Button button;
        private int value;

        NumberPadHolder(View v) {
            super(v);
            // The inflated num_pad_item layout must have a Button as its root, or this cast throws
            // ClassCastException.
            button = (Button) v;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }
}
