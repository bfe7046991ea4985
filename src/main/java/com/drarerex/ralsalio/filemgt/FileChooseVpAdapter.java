/*
 * Builds the file-choose menu from parallel resource arrays, filters it by login state, meeting
 * state and own meeting role, and splits the result into pages of up to nine items. Each page is a
 * three-column RecyclerView backed by FileChooseRvAdapter. The item map keeps insertion order, so
 * the resource order fixes both the page order and the indexes used by checkItem, isItemChecked
 * and setMeetingLockState. refreshData rebuilds the map and notifies the pager; because
 * getItemPosition always answers POSITION_NONE, every page is then re-instantiated and refilled
 * from cached page views.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.drarerex.ralsalio.bean.FileChooseViewPagerItemBean;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileChooseVpAdapter extends PagerAdapter {
    /**
     * Nine items per page, laid out 3 by 3 by the three-column GridLayoutManager in
     * instantiateItem.
     */
    private static final int PAGE_SIZE = 9;
    private ArrayList<RecyclerView> pageViews = new ArrayList<>();

    /**
     * Static, so the value is shared by every instance and is read only when loadItems runs.
     */
    private static boolean showExtraItems = false;

    private FileChooseFragment fragment;

    /**
     * Keyed by item id; LinkedHashMap keeps resource order, and every positional lookup in this
     * class depends on that order.
     */
    private LinkedHashMap<Integer, FileChooseViewPagerItemBean> itemMap;

    private OnPagerInnerItemClickedListener itemClickListener;

    private FileChooseFragment.OnIndicatorVisibleChangedLisener indicatorListener;

    FileChooseVpAdapter(FileChooseFragment fragment, FileChooseFragment.OnIndicatorVisibleChangedLisener indicatorListener) {
        this.fragment = fragment;
        this.indicatorListener = indicatorListener;
        loadItems();
        // The page indicator is shown only when the items do not fit on one page.
        indicatorListener.setIndicatorVisible(itemMap.size() > PAGE_SIZE);
    }

    private void fillPage(int pagerPosition, RecyclerView recyclerView) {
        // Example with 10 items: getCount is 2, page 0 covers indexes 0 to 8, and the last page,
        // page 1, runs from 9 up to the map size, 10.
        int rangeBegin = pagerPosition * PAGE_SIZE;
        int rangeEnd = (pagerPosition == getCount() - 1) ? itemMap.size() : rangeBegin + PAGE_SIZE;  //如果到最后一页，判断结束位置不用加9；如果不是最后一页，是需要加9
        ArrayList<FileChooseViewPagerItemBean> items = new ArrayList<>();
        for (int i = rangeBegin; i < rangeEnd; i++) {
            // The values are turned into an array on each step because a map has no indexed
            // access; the array follows insertion order.
            items.add(itemMap.values().toArray(new FileChooseViewPagerItemBean[0])[i]);
        }
        ((FileChooseRvAdapter)recyclerView.getAdapter()).setItems(items);

    }

    /**
     * Rebuilds the map from scratch on each call. It first adds every id except 1000 and 1001 with
     * its text and selector, then applies the removals for login and meeting state, then sets the
     * checkbox data.
     */
    private void loadItems() {
        if (null == itemMap) {
            itemMap = new LinkedHashMap<>();
        } else {
            itemMap.clear();
        }
        // ids, strings and selectors are read as parallel arrays by index, so the strings and
        // selectors arrays must be at least as long as the ids array, or the loop below throws.
        int ids[] = fragment.getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_ids);
        String[] strings = fragment.getResources().getStringArray(R.array.file_choose_fragment_pager_inner_items_strings);
        int[] selectors = new int[strings.length];
        TypedArray ta = fragment.getResources().obtainTypedArray(R.array.file_choose_fragment_pager_inner_items_selectors);
        for (int i = 0; i < strings.length; i++) {
            // -1 is stored where the typed array has no resource at that index.
            selectors[i] = ta.getResourceId(i, -1);
        }
        // The TypedArray is recycled as soon as it has been read, as the platform requires; the
        // variable is reused below for other arrays.
        ta.recycle();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == 1000 || ids[i] == 1001) {
                continue;
            }
            FileChooseViewPagerItemBean item = new FileChooseViewPagerItemBean();
            item.setId(ids[i]);
            item.setText(strings[i]);
            item.setSelector(selectors[i]);
            itemMap.put(ids[i], item);
        }
        int[] idsLoggedout = fragment.getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_log_out);
        int[] idsUnclickableInmeeting = fragment.getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_unclickble_outof_meeting_ids);
        int[] idsNotginHome = fragment.getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_visible_2_host_ids);
        // Exactly one removal branch applies. Logged out removes the logged-out ids. Logged in
        // outside a meeting removes the out-of-meeting ids. Logged in during a meeting removes the
        // gone-in-meeting ids and, for a role other than 3, the host-only ids.
        if (VPanelLoginSession.isLoggedIn()) {
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                for (int index : fragment.getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_gone_when_meeting_ids)) {
                    if (itemMap.containsKey(index)) {
                        itemMap.remove(index);
                    }
                }
                // When no own session is known, the role check is skipped and the host-only ids
                // stay in the map.
                SessionData selfSession = MeetingSessionManager.getInstance().getSelfSession();
                // role 3 is the chair
                if (null != selfSession && selfSession.role != 3) {
                    for(int index : idsNotginHome)
                        if(itemMap.containsKey(index)){
                            itemMap.remove(index);
                        }
                }
            } else {
                for (int index : idsUnclickableInmeeting) {
                    if (itemMap.containsKey(index)) {
                        itemMap.remove(index);
                    }
                }
            }
        } else {
            for (int index : idsLoggedout) {
                if (itemMap.containsKey(index)) {
                    itemMap.remove(index);
                }
            }
        }
        itemMap.remove(1000);
        if (!showExtraItems) {
            itemMap.remove(1001);
        }
        /*
         *  展示复选框样式的条目数据
         */
        int[] checkboxModeItemIds = fragment.getResources().getIntArray(R.array.file_choose_fragment_pager_inner_items_checkbox_mode_ids);
        // The unpressed and pressed resource arrays are read by the same index as
        // checkboxModeItemIds, so together they form one table.
        int[] checkboxUnpressedResource = new int[checkboxModeItemIds.length];
        ta = fragment.getResources().obtainTypedArray(R.array.file_choose_fragment_pager_inner_items_checkbox_mode_unpressed_resource);
        for(int i=0; i<checkboxUnpressedResource.length; i++){
            checkboxUnpressedResource[i] = ta.getResourceId(i, -1);
        }
        ta.recycle();
        int[] checkboxPressedResource = new int[checkboxModeItemIds.length];
        ta = fragment.getResources().obtainTypedArray(R.array.file_choose_fragment_pager_inner_items_checkbox_mode_pressed_resource);
        for(int i=0; i<checkboxPressedResource.length; i++){
            checkboxPressedResource[i] = ta.getResourceId(i, -1);
        }
        ta.recycle();
        // i is set to id on every step, so both name the same index into the three checkbox
        // arrays.
        for(int id = 0, i = id; id < checkboxModeItemIds.length; i = ++ id){
            final int checkboxModeItemId = checkboxModeItemIds[id];
            // Checkbox ids already removed by the filters above are skipped.
            if(itemMap.containsKey(checkboxModeItemId)){
                LogUtil.printVerbose("wj","复选框样式的条目数据 id:" + checkboxModeItemId);
                itemMap.get(checkboxModeItemId).setCheckbox(true);
                itemMap.get(checkboxModeItemId).setCheckboxUnpressedResource(checkboxUnpressedResource[i]);
                itemMap.get(checkboxModeItemId).setCheckboxPressedResource(checkboxPressedResource[i]);
                // Checkbox items start with the meeting lock flag as their checked state.
                itemMap.get(checkboxModeItemId).setChecked(MeetingSessionManager.getInstance().locked);
            }
        }
    }

    /**
     * During a meeting, and only for an own session whose role is not 3, drops every entry flagged
     * visible-to-host or unclickable-out-of-meeting. It does nothing outside a meeting or without
     * an own session.
     */
    private void removeHostHiddenItems() {
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            if (null != MeetingSessionManager.getInstance().getSelfSession()) {
                if (MeetingSessionManager.getInstance().getSelfSession().role != 3) {
                    LogUtil.printVerbose("wj", "FileChooseAdapter#refreshData --> 非主席");
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the entry set.
                    Iterator<Map.Entry<Integer, FileChooseViewPagerItemBean>> iterator = itemMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, FileChooseViewPagerItemBean> item = iterator.next();
                        if (item.getValue().isVisible2Host() || item.getValue().isUnclickableOutofMeeting()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes effect for every instance on its next loadItems, which runs from the constructor or
     * from refreshData.
     */
    public static void setShowExtraItems(boolean show) {
        showExtraItems = show;
    }

    /**
     * Setting a null listener removes any earlier click handler, so an unclickable item stops
     * reacting. Otherwise the view takes the item id, and its clicks report that id to
     * itemClickListener.
     */
    private void bindItemClick(final FileChooseViewPagerItemBean item, View view, boolean isUnclickable) {
        if (isUnclickable) {
            view.setOnClickListener(null);
        } else {
            final int id = item.getId();
            view.setId(id);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(id);
                }
            });
        }
    }

    /**
     * itemIndex counts in map order across all pages, not within one page, and an index past the
     * end throws. Only checkbox items change state, but the pager is notified either way.
     */
    void checkItem(int itemIndex, boolean checkOrNot) {
        LogUtil.printVerbose("wj", ".FileChooseAdapter.checkItem checkOrNot " + checkOrNot);
        FileChooseViewPagerItemBean item = itemMap.values().toArray(new FileChooseViewPagerItemBean[0])[itemIndex];
        if (item.isCheckbox()) {
            item.setChecked(checkOrNot);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on each
        // notifyDataSetChanged; that is how the changes from checkItem, refreshData and
        // setMeetingLockState reach the screen.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only detaches the view; the RecyclerView stays in pageViews and is reused by
        // instantiateItem.
        container.removeView((View) object);
    }

    boolean isItemChecked(int itemIndex) {
        // Uses the same map-order index as checkItem.
        return itemMap.values().toArray(new FileChooseViewPagerItemBean[0])[itemIndex].isChecked();
    }

    /**
     * The login, meeting and role filters are applied only inside loadItems, so a change in those
     * states shows only after this call.
     */
    void refreshData() {
        LogUtil.printVerbose("wj", "FileChooseAdapter#refreshData");
        loadItems();
        indicatorListener.setIndicatorVisible(itemMap.size() > PAGE_SIZE);
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return (view) == o;
    }

    @Override
    public int getCount() {
        // Examples: 9 items give 1 page, 10 give 1 + 10/9 = 2, and 19 give 1 + 19/9 = 3.
        return itemMap.size() > PAGE_SIZE ? 1 + itemMap.size() / PAGE_SIZE : 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Padding is 10 dp on the left, top and right, and none at the bottom.
        container.setPadding(ScreenUtil.dpToPx(container.getContext(), 10f), ScreenUtil.dpToPx(container.getContext(), 10f),
                ScreenUtil.dpToPx(container.getContext(), 10f), 0);
        RecyclerView page;
        // New pages are appended to pageViews and later fetched by position, so a list index
        // stands for a page position.
        if (pageViews.size() <= position) {
            page = new RecyclerView(container.getContext());
            page.setLayoutManager(new GridLayoutManager(container.getContext(), 3, GridLayoutManager.VERTICAL, false));
            // -1 is MATCH_PARENT for both width and height.
            page.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            page.setAdapter(new FileChooseRvAdapter());
            page.setOverScrollMode(View.OVER_SCROLL_NEVER);
            pageViews.add(page);
        } else {
            page = pageViews.get(position);
        }
        // A cached page is refilled on every instantiation, so it shows the current map.
        fillPage(position, page);  //assignment for all pages
        ((FileChooseRvAdapter) page.getAdapter()).setItemClickListener(fragment);  //callback to fileFrag
        container.addView(page);
        return page;
    }

    void setMeetingLockState(boolean isLock){
        // Uses the sixth item in map order, so at least six items must remain after filtering. The
        // checked state is set even if that item is not a checkbox.
        FileChooseViewPagerItemBean item = itemMap.values().toArray(new FileChooseViewPagerItemBean[0])[5];
        item.setChecked(isLock);
        notifyDataSetChanged();
    }

    void setItemClickListener(OnPagerInnerItemClickedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnPagerInnerItemClickedListener {
        void onItemClick(int id);
    }
}
