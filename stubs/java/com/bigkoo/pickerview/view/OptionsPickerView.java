// Stand-in for Android-PickerView's options picker, which no registry serves: one wheel per level, the second linked to the first.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<T> options1Items;
    private List<List<T>> options2Items;

    public OptionsPickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillSecondWheel(newVal, wheel2.getValue());
            }
        });
    }

    /**
     * options2Items.get(i) holds the second-level choices shown while item i is picked on the
     * first wheel.
     */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        setWheelValues(wheel1, texts(options1Items), 0);
        fillSecondWheel(0, 0);
    }

    private void fillSecondWheel(int option1, int index) {
        boolean has = options2Items != null && option1 < options2Items.size() && options2Items.get(option1) != null;
        wheel2.setVisibility(has ? View.VISIBLE : View.GONE);
        if (has) {
            setWheelValues(wheel2, texts(options2Items.get(option1)), index);
        }
    }

    private String[] texts(List<T> items) {
        String[] texts = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(items.get(i));
        }
        return texts;
    }

    @Override
    protected void onSubmit(View submitView) {
        if (mPickerOptions.optionsSelectListener != null && options1Items != null) {
            int option2 = wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0;
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), option2, 0, submitView);
        }
    }
}
