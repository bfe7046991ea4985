/*
 * Splits a flat list of RecycleVpItem into ViewPager pages of ITEMS_PER_PAGE entries. Each page is
 * shown in one of POOL_SIZE RecyclerViews that are reassigned between pages instead of being
 * created per page. setOriginalData copies the list, pads its tail with placeholders so the size
 * is a multiple of ITEMS_PER_PAGE, builds the pool and installs a RecycleVpAdapter that shares the
 * same HashSet; each pooled inner adapter's pager index tells which page it currently shows.
 * getPageItems slices the padded list for one page and feeds both the refresh methods here and the
 * pager adapter. The release methods free bitmaps both inside each inner adapter and in
 * GlobalClipBitmapLoader, keyed by item cache ids.
 */
package com.drarerex.ralsalio.view.recycle_viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.eventbus.RecycleVpPagerCountChangedEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadActivity;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadRvAdapter;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.Nullable;

/**
 * 用固定数量的RecyclerView循环复用来分页展示条目的ViewPager，每页ITEMS_PER_PAGE个条目。
 */
public class RecycleViewPager extends ViewPager implements IRecycleViewPager {

    private static final String LOG_TAG_PAGER = "ThumbnailSpreadActivityTAG" + "RecycleViewPager";
    /**
     * With 6 items per page, this gives two rows per page.
     */
    public static final int SPAN_COUNT = 3;//列数
    /**
     * Page indexes passed to setCurrentItem are not limited by this value.
     */
    public static final int POOL_SIZE = 16;//复用的RecyclerView数量
    public static final int ITEMS_PER_PAGE = 6;//默认每页条目数
    public static final int TYPE_PLACEHOLDER = 0;//占位条目
    public static final int TYPE_ITEM = 1;//数据条目

    /**
     * Shared by reference with RecycleVpAdapter; null after clear() until setOriginalData rebuilds
     * it.
     */
    public HashSet<RecyclerView> recyclerViews = new HashSet<>(POOL_SIZE);
    private String cacheKeyPrefix;

    /**
     * Copy of the data plus trailing placeholders; setOriginalData and updateItems keep its size a
     * multiple of ITEMS_PER_PAGE, which getCount relies on.
     */
    private ArrayList<RecycleVpItem> items = new ArrayList<>();

    public RecycleViewPager(@NonNull Context context) {
        this(context, null);
    }

    public RecycleViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * pagerIndex here is the pool slot number, used only in the cache key prefix (prefix plus slot
     * 3 gives prefix + "3"); the page starts UNASSIGNED until RecycleVpAdapter.instantiateItem
     * assigns one.
     */
    private RecyclerView createRecyclerView(OnCreateRvAdapterCallback adapterCallback, int pagerIndex) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_black_344556));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        RecycleVpInnerRvAdapter adapter = adapterCallback.createAdapter();
        adapter.setCacheKeyPrefix(String.valueOf(cacheKeyPrefix + pagerIndex));
        adapter.setPagerIndex(RecycleVpAdapter.UNASSIGNED); //代表未分配数据
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        return recyclerView;
    }

    /**
     * 在不足一页的后面补齐占位条目
     *
     * @param originalData 原始相册图片数据
     */
    private void padWithPlaceholders(ArrayList<RecycleVpItem> originalData) {
        if (originalData == null || originalData.size() == 0) {
            return;
        }

        // Old placeholders are removed first so repeated calls do not stack them, and the padding
        // is recomputed from real items.
        removePlaceholders(originalData);

        int placeHolderSize;
        if (originalData.size() % ITEMS_PER_PAGE == 0) {
            placeHolderSize = 0;
        } else {
            // Example: 14 items leave 14 % 6 = 2 on the last page, so 4 placeholders make 18
            // items, exactly 3 pages.
            placeHolderSize = ITEMS_PER_PAGE - originalData.size() % ITEMS_PER_PAGE;
        }

        if (placeHolderSize <= 0) {
            return;
        }
        for (int i = 0; i < placeHolderSize; i++) {
            RecycleVpItem recycleVpItem = new RecycleVpItem();
            recycleVpItem.setItemType(TYPE_PLACEHOLDER);
            originalData.add(recycleVpItem);
        }
    }

    /**
     * Linear search of the pool; returns null when no RecyclerView currently holds that page.
     */
    private RecyclerView findRecyclerByPage(int pagerIndex) {
        RecyclerView targetRv = null;
        Iterator<RecyclerView> iterator = recyclerViews.iterator();
        while (iterator.hasNext()) {
            RecyclerView recyclerView = iterator.next();
            if (((RecycleVpInnerRvAdapter) recyclerView.getAdapter()).getPagerIndex() == pagerIndex) {
                targetRv = recyclerView;
                break;
            }
        }
        return targetRv;
    }

    /**
     * Empty or null ids are ignored; otherwise the clip bitmap cached under SPREAD_CLIP_CACHE_KEY
     * plus the id is evicted and recycled unless it is already recycled.
     */
    private void recycleClipBitmap(String clipId) {
        if (TextUtils.isEmpty(clipId)) {
            return;
        }
        Bitmap remove = GlobalClipBitmapLoader.removeBitmapByCacheId(ThumbnailSpreadActivity.SPREAD_CLIP_CACHE_KEY + clipId);
        if (remove != null && !remove.isRecycled()) {
            remove.recycle();
        }
        System.gc();
    }

    private void removePlaceholders(ArrayList<RecycleVpItem> originalData) {
        Iterator<RecycleVpItem> iterator = originalData.iterator();
        while (iterator.hasNext()) {
            RecycleVpItem recycleVpItem = iterator.next();
            if (recycleVpItem.getItemType() == TYPE_PLACEHOLDER) {
                iterator.remove();
            }
        }
    }

    @Override
    public void releaseBitmapsExceptPage(int currentPage) {
        if (recyclerViews != null) {
            // Every pooled adapter not marked keepAlive drops its bitmaps, whichever page it
            // holds; only the global cache pass below spares the current page.
            for (RecyclerView flipperRecycleView : recyclerViews) {
                RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) flipperRecycleView.getAdapter();
                if (adapter.keepAlive) {
                    continue;
                }
                adapter.recycleBitmaps();
            }
        }


        if (items != null) {
            // currentPage must be a valid page when items is non-empty, since getPageItems reads
            // the list by index.
            ArrayList<RecycleVpItem> rvDataByIndex = getPageItems(currentPage);
            //循环回收图片
            for (RecycleVpItem item : items) {
                if (item.getItemType() == TYPE_PLACEHOLDER) {
                    continue;
                }
                //当前View 显示的 不释放
                if (rvDataByIndex.contains(item)) {
                    continue;
                }
                // The null and isRecycled checks cover items never loaded and bitmaps already
                // recycled elsewhere.
                Bitmap cachedBitmap = GlobalClipBitmapLoader.removeBitmapByCacheId(item.getBitmapCacheId());
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                }
            }
            System.gc();
        }
    }

    @Override
    public void setOriginalData(ArrayList<RecycleVpItem> originalData, OnCreateRvAdapterCallback adapterCallback, String cacheKeyPrefix) {
        // A null list is ignored and leaves the current data and pool untouched.
        if (originalData == null) {
            return;
        }
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".RecycleViewPager.setOriginalData");
        this.cacheKeyPrefix = cacheKeyPrefix;
        if (items == null) {
            items = new ArrayList<>();
        }
        items.clear();
        // The caller's list is copied, so padding and later updateItems calls do not change it.
        items.addAll(originalData);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        padWithPlaceholders(items);

        if (recyclerViews == null) {
            recyclerViews = new HashSet<>(POOL_SIZE);
        }
        recyclerViews.clear();
        // A fresh pool of POOL_SIZE RecyclerViews is built on every call, all of them unassigned.
        for (int i = 0; i < POOL_SIZE; i++) {
            recyclerViews.add(createRecyclerView(adapterCallback, i));
        }
        // The adapter keeps this same set rather than a copy, so clearing the set here also
        // empties the adapter's pool.
        RecycleVpAdapter adapter = new RecycleVpAdapter(this, recyclerViews);
        setAdapter(adapter);

        // Listeners receive the page count, e.g. 3 for 18 padded items.
        EventBus.getDefault().post(new RecycleVpPagerCountChangedEvent(getCount()));
    }

    @Override
    public void resetPager() {
        // setCurrentItem ignores this when the pager has no pages or is already on page 0.
        setCurrentItem(0);
        releaseAllBitmaps();
        // With items empty, getCount returns 0, so the following notify leaves the pager with no
        // pages.
        items.clear();
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".RecycleViewPager.clear");
        // recycleAdapters and the releaseAll loop cast every pooled adapter to
        // ThumbnailSpreadRvAdapter, so the factory must produce that type.
        recycleAdapters();
        releaseAllBitmaps();
        GlobalClipBitmapLoader.clearBitmapCache();
        if (recyclerViews != null) {
            for (RecyclerView recyclerView : recyclerViews) {
                ((ThumbnailSpreadRvAdapter) recyclerView.getAdapter()).releaseAll();
            }
            recyclerViews.clear();
            // After this, recyclerViews and items stay null until setOriginalData runs again;
            // setEditMode, getCheckedItems, onClipImageSaved and updateItems need them set.
            recyclerViews = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
        System.gc();
    }

    @Override
    public void refreshPageRange(int startPage, int endPage) {
        // Bounds are inclusive; e.g. with 3 pages, (0, 2) refreshes every assigned page, while (1,
        // 3) is ignored as a whole.
        if (startPage > endPage || startPage < 0 || endPage >= getCount()) {
            return;
        }
        for (RecyclerView flipperRecycleView : recyclerViews) {
            RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) flipperRecycleView.getAdapter();
            int pagerIndex = adapter.getPagerIndex();
            // Unassigned RecyclerViews hold -1 and never match, since startPage is at least 0.
            if (pagerIndex >= startPage && pagerIndex <= endPage) {
                adapter.setItems(getPageItems(pagerIndex));
            }
        }
    }

    @Override
    public void refreshAdjacentPages(ThumbnailSpreadActivity activity, boolean isOptimizeMemory) {
        // A single page has no neighbours to refresh or release.
        if (getCount() == 1) {
            return;
        }
        if (isOptimizeMemory) {
            //刷新view的前一页 以及 后一页
            int[] indexArray = new int[]{activity.currentPage - 1, activity.currentPage + 1};
            // Example: page 3 of 5 refreshes pages 2 and 4; on the first or last page the missing
            // neighbour becomes -1, which refreshPager ignores.
            if (activity.currentPage == 0) {
                indexArray[0] = -1;//前一页
            } else if (activity.currentPage == getCount() - 1) {
                indexArray[1] = -1;//后一页
            }
            refreshPager(indexArray[0]);
            refreshPager(indexArray[1]);
        } else {
            //回收除当前页外所有位图
            releaseBitmapsExceptPage(activity.currentPage);
        }
    }

    @Override
    public void releaseAllBitmaps() {
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".ThumbnailSpreadVpAdapter.notifyReleaseAllBitmaps");
        if (recyclerViews != null) {
            for (RecyclerView recyclerView : recyclerViews) {
                RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) recyclerView.getAdapter();
                // keepAlive adapters keep their own bitmaps, but every real item's global cache
                // entry is still released below.
                if (adapter.keepAlive) {
                    continue;
                }
                adapter.recycleBitmaps();
            }
        }

        if (items != null) {
            for (RecycleVpItem item : items) {
                if (item.getItemType() == TYPE_PLACEHOLDER) {
                    continue;
                }
                Bitmap cachedBitmap = GlobalClipBitmapLoader.removeBitmapByCacheId(item.getBitmapCacheId());
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    cachedBitmap.recycle();
                }
            }
            System.gc();
        }
    }

    @Override
    public void refreshPager(int pagerIndex) {
        // Out-of-range pages, including -1, return at once; otherwise only the first RecyclerView
        // holding the page is reloaded, and nothing happens if none holds it.
        if (pagerIndex < 0 || pagerIndex >= getCount()) {
            return;
        }
        LogUtil.printVerbose(LOG_TAG_PAGER, ".RecycleViewPager.refreshPager = " + pagerIndex);
        for (RecyclerView flipperRecycleView : recyclerViews) {
            RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) flipperRecycleView.getAdapter();
            int recyclerViewPagerIndex = adapter.getPagerIndex();
            if (recyclerViewPagerIndex == pagerIndex) {
                adapter.setItems(getPageItems(recyclerViewPagerIndex));
                break;
            }
        }
    }

    public ArrayList<String> getCheckedItems() {
        ArrayList<String> checkedItems = new ArrayList<>();
        // Covers items on every page, not only the visible one, and returns ids in list order.
        for (RecycleVpItem item : items) {
            if (item.isChecked()) {
                checkedItems.add(item.getId());
            }
        }
        return checkedItems;
    }

    @Override
    @Nullable
    public RecycleVpAdapter getAdapter() {
        // Null until setOriginalData installs an adapter.
        return (RecycleVpAdapter) super.getAdapter();
    }

    public int getCount() {
        if (items == null) {
            return 0;
        }
        // Because of the padding the division is exact, e.g. 18 items give 3 pages; after
        // resetPager the count is 0.
        if (items.size() % ITEMS_PER_PAGE == 0) {
            return items.size() / ITEMS_PER_PAGE;
        } else {
            return items.size() / ITEMS_PER_PAGE;
        }
    }

    @NonNull
    ArrayList<RecycleVpItem> getPageItems(int currentIndex) {
        LogUtil.printVerbose(LOG_TAG_PAGER, ".RecycleViewPager.getRvDataByIndex " + " pager索引=" + currentIndex);
        ArrayList<RecycleVpItem> currentPageData = new ArrayList<>();
        if (items != null && !items.isEmpty()) {
            // Page n covers indexes n*6 to n*6+5, e.g. page 2 holds items 12 to 17; placeholders
            // keep the last page full, and an index at or past getCount throws
            // IndexOutOfBoundsException.
            for (int i = currentIndex * ITEMS_PER_PAGE; i < (currentIndex + 1) * ITEMS_PER_PAGE; i++) {
                currentPageData.add(items.get(i));
            }
        }
        return currentPageData;
    }

    public void onClipImageSaved(String taskId) {
        int index = -1;
        for (RecycleVpItem recycleVpItem : items) {
            // Ids match ignoring case, taskId must be non-null, and only the first match is used.
            if (taskId.equalsIgnoreCase(recycleVpItem.getId())) {
                index = items.indexOf(recycleVpItem);
                break;
            }
        }
        if (index == -1) {
            return;
        }
        //当前item所在的页面索引
        int pagerIndex = index / ITEMS_PER_PAGE;
        // Example: list index 14 lies on page 14 / 6 = 2, at position 14 % 6 = 2 within that
        // page's RecyclerView.
        RecyclerView currentPageRv = findRecyclerByPage(pagerIndex);
        // Pages held by no RecyclerView and pages still loading are skipped, and in both cases the
        // cached clip bitmap stays in place.
        if (currentPageRv == null || ((RecycleVpInnerRvAdapter) currentPageRv.getAdapter()).isLoading) {
            return;
        }
        //计算item在该页的实际索引
        int realItemIndex = index % ITEMS_PER_PAGE;
        // The old clip bitmap is removed from the cache but not recycled before the item rebinds.
        GlobalClipBitmapLoader.removeBitmapByCacheId(ThumbnailSpreadActivity.SPREAD_CLIP_CACHE_KEY + taskId);
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".handleClipConvertImageSave2LocalEvent " + "刷新rv索引:" + pagerIndex + " / 条目index=" + realItemIndex + " / clipId=" + taskId);
        //通知刷新该条目
        currentPageRv.getAdapter().notifyItemChanged(realItemIndex);
    }

    public void updateItems(ArrayList<RecycleVpItem> newData) {
        // A null or empty list clears the pager the same way resetPager does.
        if (newData == null || newData.isEmpty()) {
            resetPager();
            return;
        }
        LogUtil.printVerbose(LOG_TAG_PAGER, "notifyDataSetChanged originalData.size" + newData.size());
        // Page count taken before the change, while items still holds its old padding.
        int oldSize = getCount();
        // Placeholders are removed so only real items are compared by id; the nested scan costs
        // old size times new size.
        removePlaceholders(items);
        //找出原条目列表中不在新条目列表里的条目
        ArrayList<RecycleVpItem> deleteItems = new ArrayList<>();
        boolean exist;
        for (RecycleVpItem item : items) {
            String id = item.getId();
            exist = false;
            for (RecycleVpItem vpItem : newData) {
                if (android.text.TextUtils.equals(vpItem.getId(), id)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                deleteItems.add(item);
            }
        }
        LogUtil.printVerbose(LOG_TAG_PAGER, "notifyDataSetChanged deleteItems.size" + deleteItems.size());
        // Removed items were collected before the list is replaced; their clip bitmaps are freed
        // only after the pages are refreshed.
        items.clear();
        items.addAll(newData);
        padWithPlaceholders(items);
        int newSize = getCount();
        // The pager adapter is notified only when the page count changes; updates that keep the
        // same count only reload page contents below.
        if(oldSize != newSize){
            if (getAdapter() != null) {
                getAdapter().notifyDataSetChanged();
            }
            LogUtil.printVerbose(LOG_TAG_PAGER,"notifyDataSetChanged 执行");
            if (oldSize>newSize) {
                // When pages shrink, RecyclerViews still holding a removed page are marked
                // UNASSIGNED so instantiateItem can reuse them, e.g. going from 3 pages to 2 frees
                // the one holding page 2.
                for(RecyclerView flipperRecycleView : recyclerViews){
                    int pagerIndex = ((RecycleVpInnerRvAdapter)flipperRecycleView.getAdapter()).getPagerIndex();
                    if (pagerIndex>=newSize) {
                        ((RecycleVpInnerRvAdapter)flipperRecycleView.getAdapter()).setPagerIndex(RecycleVpAdapter.UNASSIGNED);
                        LogUtil.printVerbose(LOG_TAG_PAGER,"移除的页-->备用"+pagerIndex);
                    }
                }
            }
        }
        //刷新rv条目
        refreshPageRange(0, newSize - 1);
        // Each removed item's clip bitmap is evicted and recycled, with System.gc() requested once
        // per item.
        for (RecycleVpItem deleteItem : deleteItems) {
            recycleClipBitmap(deleteItem.getId());
        }
    }

    public void recycleAdapters() {
        if (recyclerViews != null) {
            // Casts to ThumbnailSpreadRvAdapter, so every pooled adapter must be of that type.
            for (RecyclerView recyclerView : recyclerViews) {
                ((ThumbnailSpreadRvAdapter) recyclerView.getAdapter()).removeClipBitmaps();
            }
        }
    }

    public void setEditMode(boolean editMode) {
        // recyclerViews must be non-null, meaning setOriginalData has run and clear() has not.
        for (RecyclerView flipperRecycleView : recyclerViews) {
            ((RecycleVpInnerRvAdapter) flipperRecycleView.getAdapter()).setEditMode(editMode);
        }
    }

    @Override
    @Subscribe
    public void setCurrentItem(int currentPage) {
        // Indexes at or above the page count are rejected, as well as negative ones.
        if(currentPage>= getCount() || currentPage<0){
            return;
        }
        // Moves one page per super call, e.g. going from page 2 to page 5 takes three calls (2 to
        // 3, 3 to 4, 4 to 5); a negative dx steps back the same way.
        int dx = currentPage - getCurrentItem();
        if(dx == 0){
            return;
        }
        if (dx > 0) {
            for (int i = 0; i < dx; i++) {
                super.setCurrentItem(getCurrentItem() + 1);
            }
        } else {
            for (int i = 0; i < -dx; i++) {
                super.setCurrentItem(getCurrentItem() - 1);
            }
        }
        // Reloads the target page's RecyclerView after the moves.
        refreshPager(currentPage);
    }

}
