/*
 * Shows a horizontal row of indicator icons whose count, selection and visibility are driven by
 * UIEvent messages on the default EventBus. The constructor registers the view and builds a fixed
 * first icon plus shared layout params. A CHANGE_BOTTOM_NUMBER event rebuilds the row, and a
 * CHANGE_BOTTOM_INSTRUCTION_ICON event moves the selected mark. The last count and selected index
 * are kept in fields, so a rebuild restores the current selection. Callers must call unregister
 * when done, because registration happens in the constructor.
 */
package com.drarerex.ralsalio.video.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class CustomInstructionIconView extends LinearLayout {
    /**
     * Shared by every icon after the first one that refreshView creates; it is set once in
     * initView with equal width and height and horizontal margins.
     */
    private ViewGroup.MarginLayoutParams iconLayoutParams;
    /**
     * Always child 0 after a rebuild; it is created once and re-added, so it keeps its own larger
     * size.
     */
    private ImageView monitorIcon;

    /**
     * Last icon count applied. It starts at 0, so a first count of 0 is ignored as unchanged and
     * leaves the row empty.
     */
    private int bottomNumber = 0;

    /**
     * Child index to show as selected, where index 0 is monitorIcon; refreshView reapplies it to
     * newly built icons.
     */
    private int selectedIndex = 0;

    private Context context;

    /**
     * Marks only the child at position as selected and clears the rest. A position outside the
     * current children clears all of them but is still stored for the next rebuild.
     */
    private void setSelectedIndex(int position) {
        selectedIndex = position;
        for (int i = 0; i < getChildCount(); i++) {
            if (i == position) {
                getChildAt(i).setSelected(true);
            } else {
                getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden row gives up its space in the parent layout.
     */
    private void setIndicatorVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Draws the divider drawable only between children, not before the first or after the
        // last.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerDrawable(getContext().getResources().getDrawable(R.drawable.shape_linearlayout_divider_bg));
        int margin = (int) context.getResources().getDimension(R.dimen.dimens_4);

        monitorIcon = new ImageView(context);
        int monitorImgwWidth = (int) context.getResources().getDimension(R.dimen.dimens_15);
        int monitorImgwHeight = (int) context.getResources().getDimension(R.dimen.dimens_12);
        LogUtil.debug("pj--initView--monitorImgwWidth="+monitorImgwWidth);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(monitorImgwWidth, monitorImgwHeight);
        params.setMargins(margin,0,margin,0);
        monitorIcon.setLayoutParams(params);
        monitorIcon.setImageResource(R.drawable.instruction_monitor_icon_selector);

        int iconWidth =(int) context.getResources().getDimension(R.dimen.dimens_8);
        iconLayoutParams = new ViewGroup.MarginLayoutParams(iconWidth,iconWidth);
        iconLayoutParams.setMargins(margin,0,margin,0);

    }

    /**
     * Rebuilds the row from scratch: monitorIcon, then number - 1 new icons. For number 3 and
     * selectedIndex 2, the row is monitorIcon, an unselected icon at 1 and a selected one at 2. A
     * number of 0 or 1 yields only monitorIcon.
     */
    private void refreshView(int number) {
        String message = "pj--customInstructionIconView: refreshVeiw()--count="+number;
        // monitorIcon must be detached before it is added again, since a view that already has a
        // parent cannot be added.
        this.removeAllViews();
        this.addView(monitorIcon);
        if (selectedIndex == 0) {
            monitorIcon.setSelected(true);
        } else {
            monitorIcon.setSelected(false);
        }
        for (int i = 1; i < number; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(iconLayoutParams);
            imageView.setImageResource(R.drawable.instruction_origin_icon_selector);
            this.addView(imageView);
            if (i == selectedIndex) {
                imageView.setSelected(true);
            }else{
                imageView.setSelected(false);
            }

        }

    }

    public CustomInstructionIconView(Context context) {
        this(context,null);
    }

    public CustomInstructionIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomInstructionIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * The isRegistered check makes repeated calls do nothing.
     */
    public void unregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode delivers events on the UI thread, which the visibility and child changes
     * below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        switch (event.getType()) {
            case JOIN_MEETING_SUCCESS:
                setIndicatorVisible(true);
                break;
            case FORCE_EXIT_MEETING:
                setIndicatorVisible(false);
                break;
            case CHANGE_BOTTOM_NUMBER:
                // Data that is not an Integer counts as 0.
                int number = 0;
                Object object = event.getData();
                if (object instanceof Integer) {
                    number = (int) object;
                }
                // An unchanged count skips the rebuild and keeps the existing child views.
                if (bottomNumber==number){
                    break;
                }
                bottomNumber=number;
                refreshView(number);
                break;
            case CHANGE_BOTTOM_INSTRUCTION_ICON:
                Object position = event.getData();
                // Data that is not an Integer selects index 0, the monitor icon.
                int index=0;
                if (position instanceof  Integer){
                    index = (int) position;
                }
                setSelectedIndex(index);
                break;
            default:
                break;
        }
    }
}
