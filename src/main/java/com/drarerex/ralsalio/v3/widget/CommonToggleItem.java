/*
 * A settings row that pairs a title with a switch, configured from XML attributes. The layout is
 * inflated into this view and the attributes set the title, the initial switch state, the row type
 * and whether the divider shows. Each switch change is reported to a single registered callback
 * together with the row type, so one listener can tell several rows apart.
 */
package com.drarerex.ralsalio.v3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.view.CustomSwitchButton;

import org.jetbrains.annotations.Nullable;

public class CommonToggleItem extends FrameLayout {
    /**
     * Row type values read from the itemType attribute and passed back in every toggle callback.
     * Any other integer set in XML is passed through unchanged.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SECONDARY = 1;
    private final CustomSwitchButton switchButton;
    /**
     * Null until setOnToggleClickCallback is called. Switch changes before that are dropped.
     */
    private OnToggleClickCallback callback;
    private final int itemType;

    public CommonToggleItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the inflated layout directly, so the findViewById
        // calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.common_toggle_item, this);

        TextView title = findViewById(R.id.tv_title);
        switchButton = findViewById(R.id.custom_switch);
        View line = findViewById(R.id.toggle_division);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonToggleItem);
        // Falls back to a built-in string when the layout gives no title.
        int titleResId = typedArray.getResourceId(R.styleable.CommonToggleItem_itemTitle, R.string.open_camera);
        boolean isEndItem = typedArray.getBoolean(R.styleable.CommonToggleItem_isEndItem, false);

        title.setText(titleResId);
        switchButton.setChecked(typedArray.getBoolean(R.styleable.CommonToggleItem_isOpenSwitch, false));

        itemType = typedArray.getInt(R.styleable.CommonToggleItem_itemType, TYPE_NORMAL);

        // The last row of a group hides its divider with INVISIBLE, so the row keeps the same
        // height as the others.
        line.setVisibility(isEndItem ? INVISIBLE : VISIBLE);

        // The listener reads the callback field on each change, so a callback set after
        // construction still receives events.
        switchButton.setOnCheckedChangeListener(new CustomSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitchButton v, boolean isChecked) {
                if (callback != null) {
                    callback.onToggleClicked(isChecked, itemType);
                }

            }
        });

        // Recycled only after every attribute has been read; reading from it afterwards is not
        // allowed.
        typedArray.recycle();
    }

    public void setChecked(boolean isChecked) {
        switchButton.setChecked(isChecked);
    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

    public void setOnToggleClickCallback(OnToggleClickCallback callback) {
        this.callback = callback;
    }

    public interface OnToggleClickCallback {
        void onToggleClicked(boolean isChecked, int type);
    }
}
