/*
 * Settings row that inflates a layout with an icon, a title and a right-hand image, and fills them
 * from XML attributes or setter calls. Both constructors inflate before bindViews looks up the
 * child views; the XML one first reads its attributes into fields so that bindViews can apply the
 * title and icon. toggleChecked then swaps the right-hand image between the checked and arrow
 * resources.
 */
package com.drarerex.ralsalio.view.recycle_viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.drarerex.ralsalio.fragments.R;

public class SettingsCommonItemV3 extends FrameLayout {
    private float ratio;
    private int flags;
    /**
     * -1 marks that no item icon was given, so bindViews leaves the layout's own icon in place.
     */
    private int itemIconRes = -1;
    private String itemText;
    private boolean showArrow;
    private boolean checkedMode;
    private int arrowIconRes;
    private int checkedIconRes;
    private boolean checked;

    private ImageView rightClickIcon;
    private ImageView itemIcon;
    private TextView titleText;

    public SettingsCommonItemV3(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.setting_common_item_v3, this, true);
        bindViews();
    }

    /**
     * Needs the layout already inflated into this view, otherwise the lookups return null and the
     * setText call fails.
     */
    private void bindViews(){
        rightClickIcon = findViewById(R.id.iv_right_click);
        itemIcon = findViewById(R.id.iv_item_icon);
        titleText = findViewById(R.id.tv_common);

        titleText.setText(itemText);
        if (itemIconRes != -1) {
            itemIcon.setImageResource(itemIconRes);
        }
    }

    /**
     * checked starts false, so the first call shows checkedIconRes and the second returns to
     * arrowIconRes.
     */
    public void toggleChecked(){
        checked = !checked;
        if (checked) {
            rightClickIcon.setImageResource(checkedIconRes);
        } else {
            rightClickIcon.setImageResource(arrowIconRes);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setItemTextColor(@ColorInt int color) {
        titleText.setTextColor(color);
    }

    public void setTextHint(String hint) {
        titleText.setText(hint);
    }

    public SettingsCommonItemV3(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_common_item_v3, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingsCommonItemV3);
        showArrow = typedArray.getBoolean(R.styleable.SettingsCommonItemV3_itemImageHintV3, true);
        arrowIconRes = typedArray.getResourceId(R.styleable.SettingsCommonItemV3_itemImageHintV3, R.drawable.regisrer_icon_arrowright);
        checkedMode = typedArray.getBoolean(R.styleable.SettingsCommonItemV3_isCheckedModeV3, false);
        CharSequence text = typedArray.getText(R.styleable.SettingsCommonItemV3_itemTextV3);
        checkedIconRes = typedArray.getResourceId(R.styleable.SettingsCommonItemV3_isCheckedModeV3, R.drawable.settings_cache_clear_checked);
        itemIconRes = typedArray.getResourceId(R.styleable.SettingsCommonItemV3_itemIconV3, -1);

        // A missing itemTextV3 attribute leaves the title as an empty string.
        if (text != null) {
            itemText = text.toString();
        } else {
            itemText = "";
        }

        typedArray.recycle();

        // Runs last so the text and icon fields read above are already set.
        bindViews();
    }
}
