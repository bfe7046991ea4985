/*
 * Builds one tab from the tab_indicator layout, pairing a radio button used as the icon with a
 * text label. Selection state lives in the radio button: setTabSelected checks it and switches the
 * label between the selected and normal text colors, and isTabChecked reads it back. The icon is
 * set as the button's background rather than as its button drawable, so it fills the button's
 * bounds.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.drarerex.ralsalio.fragments.R;

public class TabView extends LinearLayout {
    private final RadioButton radioButton;
    private final TextView tabTextView;

    public TabView(Context p_context) {
        super(p_context);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_indicator, this);
        radioButton = (RadioButton) view.findViewById(R.id.rb_tab);
        tabTextView = (TextView) view.findViewById(R.id.tv_tab);
    }

    public void setTabSelected(boolean selected) {
        radioButton.setChecked(selected);
        tabTextView.setTextColor(selected ? getResources().getColor(R.color.color_tab_text_sel) :
                getResources().getColor(R.color.color_tab_text_nor));
    }

    public boolean isTabChecked() {
        return radioButton.isChecked();
    }

    public void setIndicatorImageRes(@DrawableRes int iconResId) {
        radioButton.setBackgroundResource(iconResId);
    }

    public void setIndicatorTextRes(@StringRes int textResId) {
        tabTextView.setText(textResId);
    }
}
