package com.drarerex.ralsalio.view.recycle_viewpager;

/**
 * One cell of a RecycleViewPager page. itemType is RecycleViewPager.TYPE_PLACEHOLDER for the
 * empty cells that fill up the last page, RecycleViewPager.TYPE_ITEM for data.
 */
public class RecycleVpItem {
    protected String id;
    /**
     * Data unless set otherwise; RecycleViewPager marks its padding cells as placeholders.
     */
    protected int itemType = RecycleViewPager.TYPE_ITEM;
    protected boolean isChecked;
    protected String bitmapCacheId;

    public RecycleVpItem() {
    }

    public String getId() {
        return id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public String getBitmapCacheId() {
        return bitmapCacheId;
    }
}
