/*
 * Grid layout that inflates the eraser popup hint layout into itself in both constructors,
 * attaching the inflated children directly as its own children.
 */
package com.drarerex.ralsalio.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridLayout;

import com.drarerex.ralsalio.fragments.R;

public class EraserVSlidePopupHintView extends GridLayout {

	public EraserVSlidePopupHintView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.eraser_popup_hint, this, true);
	}

    public EraserVSlidePopupHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.eraser_popup_hint, this, true);
	}

}
