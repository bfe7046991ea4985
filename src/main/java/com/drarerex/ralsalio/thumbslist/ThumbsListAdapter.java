/*
 * Shows the active clip manager's clips as a one-column list of thumbnails, each with a
 * background, a one-based page number, an active-clip highlight and a delete button. The list
 * holds ThumbsListBean snapshots of clip id and active flag; buildThumbList builds them and
 * setThumbs installs them, evicting the cached bitmaps of clips that disappeared. Thumbnails load
 * asynchronously through GlobalClipBitmapLoader under cacheKeyPrefix plus the clip id, with task
 * ids taken from the row so that cancelBindTasks can stop them. Taps activate a clip, and deletes
 * go through the clip manager, post ClipEvents and, in a meeting, are repeated on
 * RemoteClipManager.
 */
package com.drarerex.ralsalio.thumbslist;

import static com.drarerex.ralsalio.model.eventbus.ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP;
import static com.drarerex.ralsalio.model.eventbus.ClipEvent.EventBusMsgType.DELETE_CLIP;
import static com.drarerex.ralsalio.model.eventbus.ClipEvent.EventBusMsgType.NEW_CLIP;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.bean.BindBitmapBean;
import com.drarerex.ralsalio.bean.ThumbsListBean;
import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.utility.BoardBackgroundCreator;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.executor.JobExecutor;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class ThumbsListAdapter extends RecyclerView.Adapter<ThumbsListAdapter.ThumbItemViewHolder> {
    /**
     * Current rows; updateClip treats a clip index as a row position, so the two are expected to
     * line up.
     */
    private ArrayList<ThumbsListBean> thumbs = new ArrayList<>();
    /**
     * Application context, so the adapter does not keep the Activity alive.
     */
    private Context context;
    //加载缩略图使用的缓存key的前缀
    static final String cacheKeyPrefix = "CACHE_KEY_THUMBS_CLIP_PREFIX_";
    // adapter, 列数量
    private final int columnCount = 1;
    // true - 跳过bitmap和背景的绑定
    private boolean suppressBinding = false;
    // job索引前缀
    private static final String bindTaskIdPrefix = "THUMBS_LIST_BIND_BITMAP_TASK_ID";

    ThumbsListAdapter(Activity context, ArrayList<ThumbsListBean> thumbs) {
        this.context = context.getApplicationContext();
        // The caller's list is copied into the adapter's own list.
        this.thumbs.addAll(thumbs);
    }

    /**
     * Empty ids are ignored. The bitmap is dropped from the cache but, unlike in reloadBitmaps,
     * not recycled here.
     */
    private void evictBitmap(String clipId) {
        if (TextUtils.isEmpty(clipId))
            return;
        GlobalClipBitmapLoader.removeBitmapByCacheId(cacheKeyPrefix + clipId);
        System.gc();
    }

    private void bindBackground(ThumbItemViewHolder holder, Clip clip) {
        holder.bgImage.setBackground(null);
        if (suppressBinding) {
            return;
        }
        Integer backgroundType = clip.getBackgroundType();
        holder.bgImage.setBackgroundResource(BoardBackgroundCreator.getThumbBackgroundResId(context, backgroundType));
        // Dark boards get the light delete icon and every other type gets the dark one, so the
        // button contrasts with the background.
        if (BoardBackgroundCreator.BackgroundType.valueOf(backgroundType) ==
                BoardBackgroundCreator.BackgroundType.DARK_COLOR || BoardBackgroundCreator.BackgroundType.valueOf(backgroundType) == BoardBackgroundCreator.BackgroundType.DARK_LINE) {
            holder.deleteButton.setBackground(context.getResources().getDrawable(R.drawable.page_delete_light));
        } else {
            holder.deleteButton.setBackground(context.getResources().getDrawable(R.drawable.page_delete_dark));
        }
    }

    /**
     * The image is cleared first. It stays empty when binding is suppressed, when the item only
     * wants its bitmap removed, or when the clip is not ready (not synchronized in a meeting, not
     * prepared otherwise).
     */
    private void bindThumbBitmap(ImageView imgView, String loadingImgViewTag, Clip clip, int position, ThumbsListBean item) {
        imgView.setImageDrawable(null);
        if (suppressBinding) {
            return;
        }
        if (item.isJustRemoveBitmap) {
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
        // A clip flagged for update has its cached bitmap removed first, so the bind below does
        // not find the old one under the same key.
        if (clip.isThumbNeedUpdate()) {
            GlobalClipBitmapLoader.removeBitmapByCacheId(cacheKeyPrefix + clip.getId());
        }
        String clipId = clip.getId();
        // Thumbnails are requested at 130 by 69. The task id is the prefix plus the row, for
        // example position 4 gives THUMBS_LIST_BIND_BITMAP_TASK_ID4, which is the same id
        // cancelBindTasks builds.
        GlobalClipBitmapLoader.bindBitmap(new BindBitmapBean(imgView, loadingImgViewTag, 130, 69, cacheKeyPrefix + clipId, clipId, bindTaskIdPrefix + position / columnCount));
    }

    /**
     * A tap does nothing when the clip is already active; otherwise it activates the clip and, in
     * a meeting, also navigates the remote manager.
     */
    private void setThumbClickListener(ImageView imgView, final int position) {
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is looked up by the clip index captured at bind time.
                Clip clip = Global.getActiveClipManager().getClipAt(position);
                String clipId = clip.getId();
                if (Global.getActiveClipManager().getClipGroup().getActiveClipId().equals(clipId)) {
                    return;
                }
                Global.getActiveClipManager().setActiveClip(clipId);
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clipId);
                }
            }
        });
    }

    private void setDeleteListener(Button button, int position) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip is resolved from the clip index captured at bind time; a null result
                // means no clip sits at that index, and the tap is ignored.
                final Clip clipToDelete = Global.getActiveClipManager().getClipAt(position);
                if (clipToDelete == null) {
                    return;
                }
                final String clipToDeleteId = clipToDelete.getId();
                Integer clipCount = Global.getActiveClipManager().getClipCount();
                // Deleting the only clip immediately adds a fresh clip and makes it active, so the
                // group is not left empty. Events go out in the order delete, new, change-active.
                if (clipCount == 1) {
                    Global.getActiveClipManager().removeClip(clipToDelete);
                    EventBus.getDefault().post(new ClipEvent(DELETE_CLIP, clipToDeleteId));

                    Clip clipToInsert = new Clip(Global.getActiveClipManager().getClipGroup());
                    Global.getActiveClipManager().addClipLimited(clipToInsert);
                    EventBus.getDefault().post(new ClipEvent(NEW_CLIP, clipToInsert.getId()));
                    Global.getActiveClipManager().setActiveClip(clipToInsert.getId());
                    EventBus.getDefault().post(new ClipEvent(CHANGE_ACTIVE_CLIP));
                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        ((RemoteClipManager) Global.getActiveClipManager()).deleteClip(clipToDelete);
                        ((RemoteClipManager) Global.getActiveClipManager()).newClip(clipToInsert);
                        ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clipToInsert.getId());
                    }
                    return;
                }
                Integer index = Global.getActiveClipManager().getClipIndexById(clipToDeleteId);
                if (clipToDeleteId.equals(Global.getActiveClipManager().getClipGroup().getActiveClipId())) {
                    // The replacement index is chosen before removal. A clip that is not last is
                    // replaced by its successor, which slides into the same index, and the last
                    // clip is replaced by its predecessor. With 5 clips, deleting active index 2
                    // activates the old index 3 (now at 2), and deleting active index 4 activates
                    // index 3.
                    Integer curIndex = index < Global.getActiveClipManager().getClipGroup().getClipCount() - 1 ? index : index - 1;
                    Global.getActiveClipManager().removeClip(clipToDelete);
                    String nextClipId = Global.getActiveClipManager().getClipGroup().getClipAtIndex(curIndex).getId();
                    Global.getActiveClipManager().setActiveClip(nextClipId);
                    // Here the new active clip is set before DELETE_CLIP is posted, unlike in the
                    // single-clip branch.
                    EventBus.getDefault().post(new ClipEvent(DELETE_CLIP, clipToDeleteId));
                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        ((RemoteClipManager) Global.getActiveClipManager()).deleteClip(clipToDelete);
                        ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(nextClipId);
                    }
                } else {
                    // Deleting a clip that is not active leaves the active clip unchanged.
                    Global.getActiveClipManager().removeClip(clipToDelete);
                    EventBus.getDefault().post(new ClipEvent(DELETE_CLIP, clipToDeleteId));
                    if (MeetingSessionManager.getInstance().isInMeeting()) {
                        ((RemoteClipManager) Global.getActiveClipManager()).deleteClip(clipToDelete);
                    }
                }
            }
        });
    }

    /**
     * Cancels the task ids 0 to clipCount - 1, as bindThumbBitmap builds them.
     */
    private void cancelBindTasks(Integer clipCount) {
        for (int i = 0; i < clipCount; i++) {
            //移除bindBitmap执行的所有任务
            JobExecutor.cancelRunnable(bindTaskIdPrefix + i / columnCount);
        }
    }

    /**
     * Returns the row of the first bean flagged active, or -1 when no bean is.
     */
    public int getActiveIndex() {
        for (ThumbsListBean bean : thumbs) {
            if (bean.isActiveClip)
                return thumbs.indexOf(bean);
        }
        return -1;
    }

    public ArrayList<ThumbsListBean> getThumbs() {
        return thumbs;
    }

    /**
     * Takes a snapshot of the manager's clips and flags the one whose id equals the active clip's.
     * Null clips are skipped, which puts later beans at a row below their clip index.
     */
    public ArrayList<ThumbsListBean> buildThumbList() {
        ArrayList<ThumbsListBean> thumbsTmp = new ArrayList<>();
        Integer clipCount = Global.getActiveClipManager().getClipCount();
        String id = Global.getActiveClipManager().getActiveClip().getId();
        for (int i = 0; i < clipCount; i++) {
            Clip currentClip = Global.getActiveClipManager().getClipAt(i);
            if (currentClip != null) {
                thumbsTmp.add(new ThumbsListBean(currentClip.getId(), TextUtils.equals(id, currentClip.getId())));
            }
        }
        return thumbsTmp;
    }

    void updateClip(String clipId) {
        Integer index = Global.getActiveClipManager().getClipIndexById(clipId);
        // Unknown clips are ignored. The cached bitmap is dropped so the rebind loads a new
        // thumbnail. An index past the end of the list can't be refreshed by row, so in that case
        // the whole list is rebuilt.
        if (index < 0) {
            return;
        }
        GlobalClipBitmapLoader.removeBitmapByCacheId(cacheKeyPrefix + clipId);
        if (index >= thumbs.size()) {
            setThumbs(buildThumbList());
        } else {
            notifyItemChanged(index);
        }
    }

    public void setThumbs(ArrayList<ThumbsListBean> newThumbs) {
        // Null or empty input cancels pending tasks and recycles every cached thumbnail before the
        // list is emptied.
        if (newThumbs == null || newThumbs.isEmpty()) {
            //清除所有缩略图bitmap
            reloadBitmaps();
            //清所有数据
            thumbs.clear();
            notifyDataSetChanged();
            return;
        }
        // Old beans whose clip id is missing from the new list are collected so that their bitmaps
        // can be evicted; surviving clips keep their cached bitmaps under their ids.
        ArrayList<ThumbsListBean> deletedThumbs = new ArrayList<>();
        for (ThumbsListBean oldThumb : thumbs) {
            String oldClipId = oldThumb.clipId;
            boolean isDeleted = true;
            // Each old bean is looked up in the new list by linear search, so the comparison costs
            // old × new steps.
            for (ThumbsListBean newThumb : newThumbs) {
                if (TextUtils.equals(newThumb.clipId, oldClipId)) {
                    isDeleted = false;
                    break;
                }
            }
            if (isDeleted) {
                deletedThumbs.add(oldThumb);
            }
        }
        thumbs.clear();
        thumbs.addAll(newThumbs);
        notifyDataSetChanged();
        for (ThumbsListBean deletedThumb : deletedThumbs) {
            evictBitmap(deletedThumb.clipId);
        }
    }

    void reloadBitmaps() {
        Integer clipCount = Global.getActiveClipManager().getClipCount();
        // Pending binds are cancelled before any bitmap is recycled.
        cancelBindTasks(clipCount);
        suppressBinding = true;
        notifyDataSetChanged();
        suppressBinding = false;
        for (int i = 0; i < clipCount; i++) {
            Clip currClip = Global.getActiveClipManager().getClipAt(i);
            if (currClip == null) {
                continue;
            }
            // The cache hands back the removed bitmap, which is recycled at once instead of
            // waiting for collection.
            Bitmap bitmapToRecycle = GlobalClipBitmapLoader.removeBitmapByCacheId(cacheKeyPrefix + currClip.getId());
            if (bitmapToRecycle != null) {
                bitmapToRecycle.recycle();
            }
        }
        System.gc();
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbItemViewHolder holder, int position) {
        //此处进行position的重新获取
        int adapterPosition = holder.getAdapterPosition();
        ThumbsListBean item = thumbs.get(adapterPosition);
        Integer index = Global.getActiveClipManager().getClipIndexById(item.clipId);
        if (index < 0) {
            //要更新的那一页的数据先被删除了
            holder.clipImage.setImageBitmap(null);
            holder.bgImage.setBackground(null);
            return;
        }
        // 绑定缩略图
        Clip clip = Global.getActiveClipManager().getClipAt(index);
        if (clip == null) {
            holder.clipImage.setImageBitmap(null);
            holder.bgImage.setBackground(null);
            return;
        }
        // The loading tag is the row as text, the same row that bindThumbBitmap uses for the task
        // id.
        bindThumbBitmap(holder.clipImage, String.valueOf(adapterPosition), clip, adapterPosition, item);
        // 背景绑定
        bindBackground(holder, clip);
        // 索引区域绑定
        GradientDrawable pageNumDrawable = (GradientDrawable) holder.pageNumText.getBackground();
        GradientDrawable listDrawable = (GradientDrawable) holder.thumbListLayout.getBackground();
        // The active row gets the first colour on its number badge and a 2 px border, and other
        // rows get the second colour and a 1 px border. Both backgrounds have to be
        // GradientDrawables for the casts above.
        if (item.isActiveClip) {
            pageNumDrawable.setColor(Color.parseColor("#FA9F34"));
            listDrawable.setStroke(2, Color.parseColor("#FA9F34"));
        } else {
            pageNumDrawable.setColor(Color.parseColor("#C1C3C6"));
            listDrawable.setStroke(1, Color.parseColor("#C1C3C6"));
        }
        // Page numbers are one-based: row 0 shows 1.
        holder.pageNumText.setText(String.valueOf("" + (adapterPosition + 1)));

        // The listeners get the clip index rather than the row, so they act on whatever clip sits
        // at that index when tapped.
        setThumbClickListener(holder.clipImage, index);
        setDeleteListener(holder.deleteButton, index);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return thumbs == null ? 0 : thumbs.size();
    }

    @NonNull
    @Override
    public ThumbItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumb_item, parent, false);
        return new ThumbItemViewHolder(itemView);
    }

    /**
     * Holds the views of one row, looked up once per inflated view.
     */
    class ThumbItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bgImage;
        ImageView clipImage;
        TextView pageNumText;
        Button deleteButton;
        RelativeLayout thumbListLayout;

        ThumbItemViewHolder(View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.bg_image);
            clipImage = itemView.findViewById(R.id.clip_image);
            pageNumText = itemView.findViewById(R.id.page_num_text_view);
            deleteButton = itemView.findViewById(R.id.delete_clip_button);
            thumbListLayout = itemView.findViewById(R.id.thumb_list);
        }
    }
}
