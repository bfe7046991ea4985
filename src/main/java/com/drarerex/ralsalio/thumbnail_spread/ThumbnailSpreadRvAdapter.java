/*
 * Binds one page of the thumbnail spread, where each cell shows a clip's thumbnail, its number, a
 * loading spinner and, in edit mode, a checkbox. A cell counts as pending until its live clip is
 * ready and a non-recycled bitmap sits in the loader cache. Pending cells show the spinner and
 * ignore taps. Bitmaps are bound asynchronously through GlobalClipBitmapLoader, and the adapter
 * listens on EventBus for BindBitmapCompletedEvent so it can attach click handlers once a load
 * finishes. A tap either toggles selection in edit mode or makes the clip active; releaseAll is
 * the only place the adapter leaves the bus.
 */
package com.drarerex.ralsalio.thumbnail_spread;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.bean.BindBitmapBean;
import com.drarerex.ralsalio.bean.ThumbnailSpreadItemBean;
import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.eventbus.Back2MainActivityEvent;
import com.drarerex.ralsalio.eventbus.BindBitmapCompletedEvent;
import com.drarerex.ralsalio.eventbus.HideShowContrastDelBtnEvent;
import com.drarerex.ralsalio.eventbus.ThumbnailspreadClickedClipItemEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleViewPager;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleVpInnerRvAdapter;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleVpItem;
import com.drarerex.ralsalio_phone.utils.DensityUtil;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThumbnailSpreadRvAdapter extends RecycleVpInnerRvAdapter<ThumbnailSpreadItemBean> {
    /**
     * Page content copied in by setItems. When non-empty it needs at least ITEMS_PER_PAGE entries,
     * because getItemCount reports that fixed count and getItemViewType indexes this list at every
     * position.
     */
    private ArrayList<RecycleVpItem> items;
    /**
     * Decides what a tap does and whether checkboxes show; it changes only through setEditMode,
     * which also rebinds the page.
     */
    private boolean editMode;
    /**
     * Owning pager, used for its context, for its sibling RecyclerViews when one cell changes, and
     * for the checked items across pages.
     */
    private RecycleViewPager viewPager;

    ThumbnailSpreadRvAdapter(RecycleViewPager viewPager) {
        super();
        this.viewPager = viewPager;
        // Registration lets handleBindBitmapCompletedEvent receive loader callbacks; releaseAll
        // holds the matching unregister, so an adapter that is never released stays on the bus.
        EventBus.getDefault().register(this);
    }

    /**
     * A cell is pending when its clip is gone from the active group or is not ready (not
     * synchronized in a meeting, not prepared otherwise). It is also pending when no usable bitmap
     * is cached under SPREAD_CLIP_CACHE_KEY plus the clip id. Items without a cloned clip are
     * reported as not pending.
     */
    private boolean isClipPending(ThumbnailSpreadItemBean item) {
        //是clip页，需判是不是无内容，或者加载的缩略图是null
        if (item == null || item.getCloneClip() == null) {
            return false;
        }
        boolean isPending;
        Clip clipCopy = item.getCloneClip();
        String clipId = clipCopy.getId();
        Clip currentInClipGroup = Global.getActiveClipManager().getClipGroup().getClipById(clipId);
        if (currentInClipGroup == null) {
            return true;
        }
        Bitmap bindBitmap = GlobalClipBitmapLoader.getBitmapByCacheId(ThumbnailSpreadActivity.SPREAD_CLIP_CACHE_KEY + clipId);
        isPending =
                MeetingSessionManager.getInstance().isInMeeting() ? !currentInClipGroup.hasSynchronized : !currentInClipGroup.isPrepared;
        // A ready clip stays pending until its thumbnail is in the cache, and a recycled bitmap
        // makes it pending again.
        if (bindBitmap == null || bindBitmap.isRecycled()) {
            isPending = true;
        }
        return isPending;
    }

    /**
     * Called both from onBindViewHolder and after a bitmap load completes, so a cell that was
     * pending at bind time gets its listener once the thumbnail arrives.
     */
    private void bindClickListener(ThumbnailSpreadItemBean item, View itemView, int pagerIndex, int position) {
        if (isClipPending(item)) {
            //clip页未就绪，不响应点击
            itemView.setOnClickListener(null);
            return;
        }
        if (editMode) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setChecked(!item.isChecked());
                    LogUtil.printVerbose("ThumbnailSpreadActivityTAG", "rv条目位置=" + position + "/isChecked=" + item.isChecked() + "/条目number" + item.getNumber());

                    // Only the RecyclerView currently showing pagerIndex is refreshed; the cast
                    // expects every pager page to use this adapter type.
                    for (RecyclerView recyclerView : viewPager.recyclerViews) {
                        if (pagerIndex == ((ThumbnailSpreadRvAdapter) recyclerView.getAdapter()).getPagerIndex()) {
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }

                    ArrayList<String> checkedItems = viewPager.getCheckedItems();
                    if (checkedItems != null) {
                        int size = checkedItems.size();
                        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".ThumbnailSpreadRvAdapter.itemClick 选中的个数=" + size);
                        // With n checked items the event gets (n == 0, n == 1 || n > 4): 0 checked
                        // gives (true, false), 1 gives (false, true), 3 gives (false, false) and 5
                        // gives (false, true).
                        EventBus.getDefault().post(new HideShowContrastDelBtnEvent(size == 0, size == 1 || size > 4));
                    }
                }
            });
        } else {
            // The id is read once at bind time, so the listener selects the clip this cell showed
            // when it was bound.
            final String clipId = item.getCloneClip().getId();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                    EventBus.getDefault().post(new Back2MainActivityEvent());
                    EventBus.getDefault().post(new ThumbnailspreadClickedClipItemEvent());
                    selectClip(clipId);
                }
            });
        }
    }

    /**
     * Does nothing when the clip is already active; in a meeting the manager is cast to
     * RemoteClipManager and navigateTo is also called.
     */
    private void selectClip(String clipId) {
        if (Global.getActiveClipManager().getClipGroup().getActiveClipId().equals(clipId)) {
            return;
        }
        Global.getActiveClipManager().setActiveClip(clipId);
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clipId);
        }
    }

    @Override
    public void releaseAll() {
        EventBus.getDefault().unregister(this);
        if (items != null) {
            items.clear();
        }
    }

    @Override
    public void setItems(ArrayList<ThumbnailSpreadItemBean> items) {
        if (items == null) {
            return;
        }
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".ThumbnailSpreadRvAdapter.notifyDataSetChanged rv索引:" + getPagerIndex());
        // The adapter's own list is reused and the caller's list is copied into it, so later
        // changes to the argument don't reach the adapter.
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        // Clearing isLoading before the notify lets the rebind start bitmap loads again after
        // recycleBitmaps.
        isLoading = false;
        notifyDataSetChanged();
        keepAlive = false;
    }

    @Override
    public void recycleBitmaps() {
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".ThumbnailSpreadRvAdapter.notifyRemoveBitmap");
        // Set before the notify so every rebind clears the images, skips new loads and hides the
        // spinner until setItems clears the flag.
        isLoading = true;
        notifyDataSetChanged();
        keepAlive = true;
    }

    @Override
    public void resetPage() {
        LogUtil.printVerbose("ThumbnailSpreadActivityTAG", ".ThumbnailSpreadRvAdapter.notifyClearData");
        // After clearing, getItemCount returns 0, so the page shows no cells at all rather than
        // placeholders.
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops every selection on this page; entering it keeps existing checks.
        if (!editMode && items != null) {
            for (RecycleVpItem item : items) {
                if (item.isChecked()) {
                    item.setChecked(false);
                }
            }
        }
        // Pending loads for this page are cancelled before the full rebind, which requests them
        // again for ready clips.
        removeClipBitmaps();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        //每页固定6个条目
        return items == null || items.isEmpty() ? 0 : RecycleViewPager.ITEMS_PER_PAGE;
    }

    @Override
    public int getItemViewType(int position) {
        RecycleVpItem item = items.get(position);
        // A cell whose clip has been deleted from the group is drawn as a placeholder even if its
        // item type says otherwise.
        if (item.getItemType() == TYPE_PLACEHOLDER || Global.getActiveClipManager().getClipGroup().getClipById(item.getId()) == null) {
            return TYPE_PLACEHOLDER;
        }
        return TYPE_ITEM;
    }

    /**
     * Runs on the main thread because it touches views. Every registered adapter receives each
     * event, and each one applies its own editMode to the event's views, pager index and position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBindBitmapCompletedEvent(BindBitmapCompletedEvent e) {
        ImageView checkbox = e.getImageView();
        if (checkbox != null) {
            checkbox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (e.getView() != null) {
            bindClickListener(e.getItem(), e.getView(), e.getSpreadIndex(), e.getPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof TypeNormalViewHolder)) {
            //空条目
            return;
        }
        ThumbnailSpreadItemBean item = (ThumbnailSpreadItemBean) items.get(position);
        TypeNormalViewHolder viewHolder = (TypeNormalViewHolder) holder;
        // The checkbox hides while the cell is pending, and the spinner runs only when the cell is
        // pending and the page is not in the recycled state.
        setCheckboxVisibility(viewHolder.checkbox, isClipPending(item));
        viewHolder.checkbox.setImageResource(item.isChecked() ? R.drawable.checkbox_sel : R.drawable.checkbox_nor);
        setLoadingAnimation(viewHolder.loadingImage, isClipPending(item) && !isLoading);
        setClipBitmap(viewHolder, item);
        viewHolder.indexText.setText(String.valueOf(item.getNumber()));
        bindClickListener(item, viewHolder.itemView, getPagerIndex(), viewHolder.getAdapterPosition());
    }

    private void setClipBitmap(TypeNormalViewHolder viewHolder, ThumbnailSpreadItemBean item) {
        // Clip区域
        Clip clipCopy = item.getCloneClip();
        // Cleared first so a reused holder never shows the previous clip while this one loads or
        // is skipped.
        viewHolder.clipImage.setBackground(null);
        viewHolder.clipImage.setImageDrawable(null);
        if (isLoading) {
            LogUtil.printVerbose("ThumbnailSpreadActivityTAG", "rvadapter setClipBitmap is2RemoveBitmap=" +
                    "true return");
            return;
        }
        // The background comes from the cloned clip and is set before the readiness checks, so a
        // clip that is not ready still shows its board background.
        viewHolder.clipImage.setBackgroundResource(BoardBackgroundCreator.getThumbBackgroundResId(viewPager.getContext().getApplicationContext(), clipCopy.getBackgroundType()));
        Clip clip = Global.getActiveClipManager().getClipGroup().getClipById(clipCopy.getId());
        if (clip == null) {
            return;
        }
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            if (!clip.hasSynchronized) {
                return;
            }
        } else {
            if (!clip.isPrepared) {
                return;
            }
        }
        // Task ids are unique across pages: with ITEMS_PER_PAGE at 6, position 3 on page 2 gives
        // "15".
        String taskId = String.valueOf(viewHolder.getAdapterPosition() + getPagerIndex() * RecycleViewPager.ITEMS_PER_PAGE);
        // The screen width minus 30 dp of margin is split across SPAN_COUNT columns, and the
        // height keeps a 1.85 ratio. For example, 1080 px at density 3 with two columns gives
        // (1080 - 90) / 2 = 495 by 267.
        int width = (Screen.screenWidth - DensityUtil.dp2px(viewHolder.itemView.getContext(), 30.0F)) / RecycleViewPager.SPAN_COUNT;
        int height = (int) (width / 1.85F);
        GlobalClipBitmapLoader.bindBitmap(new BindBitmapBean(viewHolder.clipImage,
                viewHolder.loadingImage, viewHolder.checkbox, taskId, width, height,
                ThumbnailSpreadActivity.SPREAD_CLIP_CACHE_KEY + clipCopy.getId(), clipCopy.getId(), cacheKeyPrefix, viewHolder.itemView, item,
                getPagerIndex(), viewHolder.getAdapterPosition()));
    }

    /**
     * The checkbox is visible only in edit mode and only for a cell that is not pending.
     */
    private void setCheckboxVisibility(ImageView checkbox, boolean isPending) {
        if (editMode) {
            checkbox.setVisibility(isPending ? View.GONE : View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }
    }

    /**
     * Any running animation is cleared both before restarting and when hiding, so a reused view
     * never keeps an old rotation.
     */
    private void setLoadingAnimation(ImageView loadingImage, boolean isPending) {
        if (isPending) {
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.clearAnimation();
            loadingImage.startAnimation(AnimationUtils.loadAnimation(viewPager.getContext().getApplicationContext(), R.anim.rotate_anim));
        } else {
            loadingImage.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtil.printVerbose("ThumbnailSpread", ".ThumbnailSpreadRvAdapter.onCreateViewHolder");
        // Placeholder cells get an empty anonymous ViewHolder, and onBindViewHolder recognises
        // them by their not being TypeNormalViewHolder.
        if (viewType == TYPE_PLACEHOLDER) {
            View itemView =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_thumbnail_spread_item_empty, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_thumbnail_spread_item, parent, false);
            return new TypeNormalViewHolder(itemView);
        }
    }

    /**
     * Cancels every loader task registered under this adapter's cacheKeyPrefix.
     */
    public void removeClipBitmaps() {
        // 移除所有clip bitmap绑定任务
        GlobalClipBitmapLoader.cancelTask(cacheKeyPrefix);
    }

    /**
     * Holds the views of a normal cell, looked up once per inflated view.
     */
    private class TypeNormalViewHolder extends RecyclerView.ViewHolder {
        ImageView clipImage;
        ImageView loadingImage;
        TextView indexText;
        ImageView checkbox;

        TypeNormalViewHolder(View itemView) {
            super(itemView);
            clipImage = itemView.findViewById(R.id.clip_img);
            loadingImage = itemView.findViewById(R.id.clip_loading);
            indexText = itemView.findViewById(R.id.index_tv);
            checkbox = itemView.findViewById(R.id.checkbox);
        }
    }
}
