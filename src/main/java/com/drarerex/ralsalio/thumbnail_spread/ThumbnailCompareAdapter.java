/*
 * Binds each clip id to a grid cell by loading its thumbnail through GlobalClipBitmapLoader and
 * drawing the clip's background behind it. With exactly three clips, a "-1" placeholder is
 * appended to fill a 2×2 grid; it is bound invisible, and nothing can be dropped onto its cell. An
 * ItemTouchHelper attached in the constructor lets items be dragged, swapping entries in itemIds.
 * recycleBitmaps and reloadBitmaps toggle the clearing flag and rebind, so cells either blank out
 * or load again, and releaseResources also cancels pending loads.
 */
package com.drarerex.ralsalio.thumbnail_spread;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.bean.BindBitmapBean;
import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio_phone.executor.JobExecutor;

import java.util.ArrayList;
import java.util.Collections;

public class ThumbnailCompareAdapter extends RecyclerView.Adapter {
    /**
     * Every bind request carries this task id, so one cancelRunnable call in releaseResources
     * cancels all pending loads.
     */
    private final String bindTaskId = "THUMBNAIL_COMPARE_BIND_BITMAP_TASK_ID";
    private ThumbnailCompareActivity activity;
    private ArrayList<String> itemIds;
    /**
     * Count before the placeholder is added; onMove reads it to protect the placeholder's cell.
     */
    private int originalCount;
    /**
     * Set by recycleBitmaps and cleared by reloadBitmaps. While it is set, binding clears the
     * images instead of loading them.
     */
    private boolean clearing;

    private class ItemTouchHelperCallBack extends ItemTouchHelper.Callback {

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Clears the orange highlight set in onSelectedChanged once the drag ends.
            viewHolder.itemView.setBackgroundColor(0);
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // In a grid, items can move in all four directions; a swipe flag of 0 turns
                // swiping off, so onSwiped does nothing.
                int dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.UP
                        | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                return makeMovementFlags(dragFlag, 0);
            }
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            //fromPosition 拖动的位置，toPosition 交换位置
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // With three real clips, index 3 holds the invisible placeholder, so dropping onto it
            // is refused.
            if (originalCount == 3 && toPosition == 3) {
                return false;
            } else {
                // Each step swaps two positions. A long drag becomes a chain of swaps as the
                // target changes. A swap across more than one cell is two moves: the dragged item
                // to the target, then the target's item, now next to it, back to the start.
                Collections.swap(itemIds, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
                if (Math.abs(fromPosition - toPosition) > 1) {
                    // Example: dragging from 0 to 2 in [A,B,C] swaps the list to [C,B,A]. The view
                    // moves go 0→2, giving [B,C,A], then 1→0, giving [C,B,A], which matches the
                    // list.
                    notifyItemMoved(fromPosition < toPosition ? toPosition - 1 : toPosition + 1, fromPosition);
                }
                return true;
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // Marks a dragged or otherwise active item orange; clearView resets it.
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#FFA500"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }
    }

    ThumbnailCompareAdapter(ThumbnailCompareActivity activity, ArrayList<String> checkedItemIds) {
        this.activity = activity;
        this.itemIds = new ArrayList<>();
        // The ids are copied, so dragging reorders only this list and not the caller's; a null
        // list becomes empty.
        this.itemIds.addAll(checkedItemIds == null ? new ArrayList<String>() : checkedItemIds);
        originalCount = this.itemIds.size();
        if (this.itemIds.size() == 3) {
            // Pads three items out to four so the two-column grid is full.
            this.itemIds.add("-1");
        }

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelperCallBack());
        // Requires activity.recyclerView to be set before the adapter is built, as the activity's
        // onCreate does.
        itemTouchHelper.attachToRecyclerView(activity.recyclerView);
    }

    private void setClipBackground(ImageView clipImage, String itemId) {
        clipImage.setBackground(null);
        if (clearing) { //如果是清理
            return;
        }
        Integer clipIndex = Global.getActiveClipManager().getClipIndexById(itemId);

        // Ids not found in the clip manager get no background.
        if (clipIndex >= 0) {
            // Half the screen, less a margin, per cell. Example: 1080×1920 gives 538×950.
            // loadClipThumbnail uses the same size.
            int width = Screen.screenWidth / 2 - 2;
            int height = Screen.screenHeight / 2 - 10;

            Clip clip = Global.getActiveClipManager().getClipAt(clipIndex);
            Drawable drawable = BoardBackgroundCreator.createBoardBackgroundDrawable(
                    activity, width, height, clip.getBackgroundType());
            clipImage.setBackground(drawable);
        }
    }

    private void loadClipThumbnail(ImageView clipImage, String clipId, int index) {
        clipImage.setImageDrawable(null);
        if (clearing) { //如果是清理状态
            return;
        }
        int width = Screen.screenWidth / 2 - 2;
        int height = Screen.screenHeight / 2 - 10;
        // The same prefix plus id that recycleBitmaps later removes from the loader cache.
        String cacheKey = ThumbnailSpreadActivity.COMPARE_CLIP_CACHE_KEY + clipId;
        BindBitmapBean bindBitmapBean = new BindBitmapBean(clipImage, String.valueOf(index),
                width, height, cacheKey, clipId, bindTaskId);
        GlobalClipBitmapLoader.bindBitmap(bindBitmapBean);
    }

    public void releaseResources() {
        // Pending loads are cancelled first, so none of them fills a cell after its bitmap has
        // been recycled.
        JobExecutor.cancelRunnable(bindTaskId);

        recycleBitmaps();
    }

    /**
     * Replaces the ids as given: it does not add a placeholder or update originalCount.
     */
    public void refreshItems(ArrayList<String> checkedItemIds) {
        if (checkedItemIds == null) {
            return;
        }
        this.itemIds.clear();
        this.itemIds.addAll(checkedItemIds);
        this.notifyDataSetChanged();
    }

    public void recycleBitmaps() {
        clearing = true;
        // Marks every item changed, so the next bind clears each cell's image and background
        // instead of loading it.
        notifyDataSetChanged();

        if (itemIds != null) {
            for (String itemId : itemIds) {
                String cacheKey = ThumbnailSpreadActivity.COMPARE_CLIP_CACHE_KEY + itemId;
                // Each bitmap is taken out of the loader cache before recycling, so the cache
                // cannot hand out a recycled bitmap.
                Bitmap bitmap = GlobalClipBitmapLoader.removeBitmapByCacheId(cacheKey);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Only requests a garbage collection; the runtime may ignore it.
            System.gc();
        }
    }

    /**
     * Lets the next bind load the thumbnails again after recycleBitmaps.
     */
    public void reloadBitmaps() {
        clearing = false;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemIds == null ? 0 : itemIds.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        CompareItemViewHolder viewHolder = (CompareItemViewHolder) holder;
        String clipId = itemIds.get(i);
        // The placeholder keeps its cell in the grid but is never drawn or loaded.
        if (clipId.equalsIgnoreCase("-1")) {
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // The thumbnail load and the background both check clearing, so a rebind while
            // clearing leaves the cell empty.
            loadClipThumbnail(viewHolder.clipImage, clipId, i);
            setClipBackground(viewHolder.clipImage, clipId);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_thumbnail_compare,
                viewGroup, false);
        return new CompareItemViewHolder(view);
    }

    class CompareItemViewHolder extends RecyclerView.ViewHolder {
        ImageView clipImage;

        CompareItemViewHolder(@NonNull View itemView) {
            super(itemView);
            clipImage = itemView.findViewById(R.id.clip_img);
        }
    }

}
