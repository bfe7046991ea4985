// Stand-in for Android-PickerView's time picker, which no registry serves: wheels for the chosen date/time fields, kept within the date range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final int[] minValues = new int[FIELDS.length];
    private final Calendar current = Calendar.getInstance();
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions pickerOptions) {
        super(pickerOptions);
        Calendar lo = pickerOptions.startDate;
        Calendar hi = pickerOptions.endDate;
        if (lo != null && hi != null && lo.after(hi)) {
            Calendar swap = lo;
            lo = hi;
            hi = swap;
        }
        start = lo;
        end = hi;
        if (pickerOptions.date != null) {
            current.setTimeInMillis(pickerOptions.date.getTimeInMillis());
        }
        current.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!pickerOptions.type[i]) {
                continue;
            }
            wheels[i] = addWheel();
            if (pickerOptions.isCenterLabel) {
                addLabel(pickerOptions.labels[i]);
            }
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    readWheels();
                    refreshWheels();
                }
            });
        }
        clampToRange();
        refreshWheels();
    }

    private void readWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] == null) {
                continue;
            }
            int value = minValues[i] + wheels[i].getValue();
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                // The month may have changed above: keep the day within it.
                value = Math.min(value, current.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else if (FIELDS[i] == Calendar.YEAR || FIELDS[i] == Calendar.MONTH) {
                int day = current.get(Calendar.DAY_OF_MONTH);
                current.set(Calendar.DAY_OF_MONTH, 1);
                current.set(FIELDS[i], value);
                current.set(Calendar.DAY_OF_MONTH, Math.min(day, current.getActualMaximum(Calendar.DAY_OF_MONTH)));
                continue;
            }
            current.set(FIELDS[i], value);
        }
        clampToRange();
    }

    private void clampToRange() {
        if (start != null && current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
    }

    /**
     * Each wheel runs from its natural minimum to maximum, narrowed to the range's bound while all
     * larger fields sit on that bound.
     */
    private void refreshWheels() {
        boolean atStart = start != null;
        boolean atEnd = end != null;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int min = field == Calendar.YEAR ? MIN_YEAR : current.getActualMinimum(field);
            int max = field == Calendar.YEAR ? MAX_YEAR : current.getActualMaximum(field);
            if (atStart) {
                min = Math.max(min, start.get(field));
            }
            if (atEnd) {
                max = Math.min(max, end.get(field));
            }
            int value = current.get(field);
            atStart = atStart && value == start.get(field);
            atEnd = atEnd && value == end.get(field);
            minValues[i] = min;
            if (wheels[i] == null) {
                continue;
            }
            String[] texts = new String[max - min + 1];
            for (int v = min; v <= max; v++) {
                texts[v - min] = text(i, v);
            }
            setWheelValues(wheels[i], texts, value - min);
        }
    }

    private String text(int index, int value) {
        int shown = FIELDS[index] == Calendar.MONTH ? value + 1 : value;
        String text = index >= 4 ? String.format(Locale.US, "%02d", shown) : String.valueOf(shown);
        return mPickerOptions.isCenterLabel ? text : text + mPickerOptions.labels[index];
    }

    @Override
    protected void onSubmit(View submitView) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(current.getTime(), submitView);
        }
    }
}
