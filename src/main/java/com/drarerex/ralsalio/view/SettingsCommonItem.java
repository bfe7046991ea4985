/*
 * A FrameLayout row for settings screens that inflates setting_common_item and shows a title, an
 * optional leading icon and a right-hand image. XML attributes choose between an arrow-hint layout
 * and a centered bold title, and set the text size and color. They also name the two images that
 * toggleChecked swaps to mark the row as checked or unchecked.
 */
package com.drarerex.ralsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.drarerex.ralsalio.fragments.R;

public class SettingsCommonItem extends FrameLayout {
    private boolean showImageHintMode;
    private String text;
    private ImageView arrowView;
    private TextView titleView;
    private boolean isCheckedMode;
    private boolean checked;
    /**
     * Drawables swapped into the right-hand image by toggleChecked. itemIconRes is -1 when the XML
     * gives no icon, and that value skips setting one.
     */
    private int hintImageRes, checkedImageRes, itemIconRes;
    private ImageView itemIconView;
    private float textSize;
    private int textColor;
    public SettingsCommonItem(Context context) {
        super(context);
        // The one-argument constructor reads no attributes, so initViews sees Java defaults:
        // showImageHintMode is false, so the centered branch runs, and textSize is 0.
        LayoutInflater.from(context).inflate(R.layout.setting_common_item, this, true);
        initViews();
    }

    private void initViews() {

        arrowView = (ImageView) findViewById(R.id.iv_right_click);
        itemIconView = findViewById(R.id.iv_item_icon);
        titleView = findViewById(R.id.tv_common);
        // Hint mode keeps the arrow and a plain title. The other branch hides the arrow, centers
        // the title with no left margin and wraps it in bold HTML.
        if (showImageHintMode) {
            titleView.setText(text);
            arrowView.setImageResource(hintImageRes);
        } else {
            // 設置引入文字佈局爲居中
            arrowView.setVisibility(GONE);
            LayoutParams layoutParams = (LayoutParams)titleView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = 0;
            titleView.setLayoutParams(layoutParams);
            titleView.setTextColor(textColor);
            titleView.setText(Html.fromHtml("<b>"+text+"</b>"));
        }
        if (itemIconRes != -1) {
            itemIconView.setImageResource(itemIconRes);
        }
        // getDimensionPixelSize gives pixels while setTextSize(float) takes sp, so dividing by
        // scaledDensity converts back: 36 px at a scaledDensity of 3 becomes 12 sp.
        titleView.setTextSize(textSize / getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextHint(String hint) {
        titleView.setText(hint);
    }

    /**
     * Only flips the flag and the image; no listener is notified, so callers read isChecked after
     * toggling.
     */
    public void toggleChecked() {
        checked = !checked;
        if (checked) {
            arrowView.setImageResource(checkedImageRes);
        } else {
            arrowView.setImageResource(hintImageRes);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setItemTextColor(@ColorInt int textColor){
        titleView.setTextColor(textColor);
    }
    public SettingsCommonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_common_item, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonItem);
        showImageHintMode = typedArray.getBoolean(R.styleable.SettingsCommonItem_showImageHintMode, true);
        hintImageRes = typedArray.getResourceId(R.styleable.SettingsCommonItem_itemImageHint, R.drawable.regisrer_icon_arrowright);
        isCheckedMode = typedArray.getBoolean(R.styleable.SettingsCommonItem_isCheckedMode, false);
        CharSequence title = typedArray.getText(R.styleable.SettingsCommonItem_itemText);
        checkedImageRes = typedArray.getResourceId(R.styleable.SettingsCommonItem_itemCheckedImage, R.drawable.settings_cache_clear_checked);
        itemIconRes = typedArray.getResourceId(R.styleable.SettingsCommonItem_itemIcon, -1);
        // The default of 12 is used as a pixel value, so on a screen with a scaledDensity of 2 it
        // shows as 6 sp.
        textSize = typedArray.getDimensionPixelSize(R.styleable.SettingsCommonItem_textSize, 12);
        if (title != null) {
            text = title.toString();
        } else {
            text = "";
        }
        textColor = typedArray.getColor(R.styleable.SettingsCommonItem_itemTextColor, Color.BLACK);
        // Recycled before initViews because every attribute value has already been copied into
        // fields.
        typedArray.recycle();
        initViews();
    }
}
