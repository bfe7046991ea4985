/*
 * Contract of a pager that shows a list of items page by page in reusable RecyclerViews. It covers
 * loading data with an adapter factory and a cache key prefix, resetting or clearing it,
 * refreshing single, adjacent or ranges of pages, and releasing cached bitmaps.
 */
package com.drarerex.ralsalio.view.recycle_viewpager;

import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadActivity;

import java.util.ArrayList;

public interface IRecycleViewPager {
    void setOriginalData(ArrayList<RecycleVpItem> originalData, OnCreateRvAdapterCallback adapterCallback, String cacheKeyPrefix);

    void resetPager();

    void clear();

    void refreshPageRange(int start, int end);

    void refreshAdjacentPages(ThumbnailSpreadActivity activity, boolean isOptimizeMemory);

    void releaseAllBitmaps();

    void refreshPager(int index);

    /**
     * Called once per pooled RecyclerView; each pool slot keeps its own page index in the returned
     * adapter, so instances should not be shared.
     */
    interface OnCreateRvAdapterCallback {
        RecycleVpInnerRvAdapter createAdapter();
    }

    void releaseBitmapsExceptPage(int currentPage);
}
