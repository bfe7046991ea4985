/*
 * Base class for the adapter inside each pooled RecyclerView, holding the state RecycleViewPager
 * and RecycleVpAdapter use to manage the pool. pagerIndex records the page shown and starts at -1,
 * the same value as RecycleVpAdapter.UNASSIGNED, so a new adapter counts as free. Subclasses
 * supply item loading, edit mode and bitmap release.
 */
package com.drarerex.ralsalio.view.recycle_viewpager;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class RecycleVpInnerRvAdapter<T> extends RecyclerView.Adapter {

    public static final int TYPE_PLACEHOLDER = 0;
    public static final int TYPE_ITEM = 1;
    /**
     * Read by RecycleViewPager.onClipImageSaved, which skips refreshing a page while this is true.
     */
    public boolean isLoading;
    public String cacheKeyPrefix;

    //标记当前rv的索引
    private int pagerIndex = -1;
    /**
     * RecycleViewPager.releaseAllBitmaps and releaseBitmapsExceptPage skip recycleBitmaps for
     * adapters with this set.
     */
    public boolean keepAlive;//是否保活

    abstract public void setEditMode(boolean editMode);

    abstract public void recycleBitmaps();

    /**
     * RecycleViewPager passes exactly ITEMS_PER_PAGE entries from getPageItems, placeholders
     * included.
     */
    public abstract void setItems(ArrayList<T> items);

    public int getPagerIndex() {
        return pagerIndex;
    }

    public void setPagerIndex(int pagerIndex) {
        this.pagerIndex = pagerIndex;
    }

    public void setCacheKeyPrefix(String cacheKeyPrefix) {
        this.cacheKeyPrefix = cacheKeyPrefix;
    }

    public abstract void releaseAll();

    public abstract void resetPage();
}
