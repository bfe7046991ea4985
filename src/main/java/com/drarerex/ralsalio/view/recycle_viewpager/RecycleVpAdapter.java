/*
 * Feeds ViewPager from the pool of RecyclerViews owned by RecycleViewPager instead of creating a
 * view per page. Each inner adapter's pager index marks which page it shows, and UNASSIGNED means
 * free. instantiateItem hands a free RecyclerView the items for its page from getPageItems, and
 * destroyItem frees it again. notifyDataSetChanged sets notifying around the super call so the
 * rebuild keeps existing assignments where it can, then frees detached RecyclerViews still marked
 * with a page and posts the new page count.
 */
package com.drarerex.ralsalio.view.recycle_viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.drarerex.ralsalio.eventbus.RecycleVpPagerCountChangedEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class RecycleVpAdapter extends PagerAdapter {

    public final static int UNASSIGNED = -1;
    private final static String LOG_TAG = "RecycleVpAdapter";
    /**
     * Replaced in the constructor by the pager's own set, so pool changes made by RecycleViewPager
     * are seen here.
     */
    private HashSet<RecyclerView> recyclerViews = new HashSet<>(RecycleViewPager.POOL_SIZE);
    private RecycleViewPager pager;
    /**
     * True only while notifyDataSetChanged runs super, so destroyItem and instantiateItem calls
     * arriving then treat pages as being rebuilt rather than scrolled away.
     */
    private boolean notifying;

    RecycleVpAdapter(RecycleViewPager pager, HashSet<RecyclerView> recyclerViews) {
        this.pager = pager;
        this.recyclerViews = recyclerViews;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int pagerIndex, @NonNull Object object) {
        LogUtil.printVerbose(LOG_TAG, ".RecycleVpAdapter..destroyItem");
        RecyclerView rv = (RecyclerView) object;
        //移除view
        container.removeView(rv);
        //如果不是在notifyDataSetChanged中执行到这里的
        if(!notifying) {
            //回收view
            RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) rv.getAdapter();
            // A page scrolled out of range frees its RecyclerView for any other page and drops its
            // bitmaps; during a rebuild the index is kept so the same RecyclerView can be
            // reattached.
            adapter.setPagerIndex(UNASSIGNED);
            adapter.recycleBitmaps();
        }
    }

    @Override
    public int getCount() {
        // Mirrors the pager's page count, or 0 without a pager.
        return pager == null ? 0 : pager.getCount();
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int pagerIndex) {
        LogUtil.printVerbose(LOG_TAG, ".RecycleVpAdapter.instantiateItem pagerIndex= " + pagerIndex);
        RecyclerView rv = null;
        // During a rebuild, the RecyclerView that already shows this page is reattached without
        // reloading its items; failing that, an unassigned one is taken, then any detached one.
        if(notifying){//在更新时执行到这里的
            for(RecyclerView recyclerView : recyclerViews){
                RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) recyclerView.getAdapter();
                if(adapter.getPagerIndex() == pagerIndex){
                    rv = recyclerView;
                    break;
                }
            }
            if(rv == null) {//如果没有对应的rv, 则复用UNASSIGNED的rv
                Iterator<RecyclerView> iterator = recyclerViews.iterator();
                while (iterator.hasNext()){
                    RecyclerView recyclerView = iterator.next();
                    RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) recyclerView.getAdapter();
                    if(adapter.getPagerIndex() == UNASSIGNED){
                        adapter.setPagerIndex(pagerIndex);
                        ArrayList<RecycleVpItem> pageItems = pager.getPageItems(pagerIndex);
                        adapter.setItems(pageItems);
                        rv = recyclerView;
                        break;
                    }
                }
            }
            if(rv == null) {//没有UNASSIGNED的rv时, 复用本次更新中已移除的rv
                for(RecyclerView recyclerView : recyclerViews){
                    RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) recyclerView.getAdapter();
                    // A detached RecyclerView may still hold another page, so its bitmaps are
                    // dropped before it is given the new page.
                    if(recyclerView.getParent() == null){
                        adapter.recycleBitmaps();
                        adapter.setPagerIndex(pagerIndex);
                        adapter.setItems(pager.getPageItems(pagerIndex));
                        rv = recyclerView;
                        break;
                    }
                }
            }
        }else {
        //找到一个未被分配的
            for (RecyclerView recyclerView : recyclerViews) {
                RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) recyclerView.getAdapter();
                // HashSet order is unspecified, so which free RecyclerView gets the page can vary.
                if (adapter.getPagerIndex() == UNASSIGNED) {
                    adapter.setPagerIndex(pagerIndex);
                    ArrayList<RecycleVpItem> pageItems = pager.getPageItems(pagerIndex);
                    adapter.setItems(pageItems);
                    rv = recyclerView;
                    break;
                }
            }
        }
        container.addView(rv);
        return rv;
    }

    @Override
    public void notifyDataSetChanged() {
        LogUtil.printVerbose(LOG_TAG, ".RecycleVpAdapter.notifyDataSetChanged pager数=" + getCount());
        notifying = true;
        super.notifyDataSetChanged();
        // Detached RecyclerViews that still hold a page after the rebuild were not reattached,
        // e.g. one showing a page past the new count, so they are freed and their bitmaps dropped.
        for (RecyclerView recyclerView : recyclerViews) {
            RecycleVpInnerRvAdapter adapter = (RecycleVpInnerRvAdapter) recyclerView.getAdapter();
            if (recyclerView.getParent() == null && adapter.getPagerIndex() != UNASSIGNED) {
                adapter.setPagerIndex(UNASSIGNED);
                adapter.recycleBitmaps();
            }
        }
        notifying = false;
        // Posts the new page count, as setOriginalData does.
        EventBus.getDefault().post(new RecycleVpPagerCountChangedEvent(getCount()));
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE for every page makes ViewPager destroy and rebuild all live pages on each
        // notifyDataSetChanged, which the notifying path relies on.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object returned by instantiateItem is the RecyclerView itself.
        return view == object;
    }

}
