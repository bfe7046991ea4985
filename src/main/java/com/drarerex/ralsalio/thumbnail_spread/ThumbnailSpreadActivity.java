/*
 * Shows the active clip manager's clips as pages of numbered thumbnails and lets the user select
 * clips to compare or delete, or delete every clip at once. buildThumbnailItems copies the
 * manager's clips into pager items; onStart loads them into the RecycleViewPager, and each
 * clip-count ClipEvent loads them again. The pager reports its page count through
 * RecycleVpPagerCountChangedEvent, which clamps currentPage and rebuilds the dot indicators. The
 * choiceMode flag is shared by the click handlers, toggleChoiceMode, exitChoiceMode and onStart,
 * and the pager's edit mode follows it. Deletions change the local manager first and, during a
 * meeting, then send matching RemoteClipManager commands. EventBus handlers are registered only
 * between onStart and onStop, and several events just finish the activity.
 */
package com.drarerex.ralsalio.thumbnail_spread;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.base.BaseHandleLowMemoryActivity;
import com.drarerex.ralsalio.bean.ThumbnailSpreadItemBean;
import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.eventbus.Back2MainActivityEvent;
import com.drarerex.ralsalio.eventbus.BeforeCompareClipCreateEvent;
import com.drarerex.ralsalio.eventbus.HideShowContrastDelBtnEvent;
import com.drarerex.ralsalio.eventbus.RecycleVpPagerCountChangedEvent;
import com.drarerex.ralsalio.eventbus.ThumbnailspreadClickedClipItemEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipConvertImageSaved2LocalEvent;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.RemoteConnectEvent;
import com.drarerex.ralsalio.utility.ActivityHook;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.CustomAlertDialog;
import com.drarerex.ralsalio.view.recycle_viewpager.IRecycleViewPager;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleViewPager;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleVpInnerRvAdapter;
import com.drarerex.ralsalio.view.recycle_viewpager.RecycleVpItem;
import com.drarerex.ralsalio_phone.event.BoardLockEvent;
import com.drarerex.ralsalio_phone.utils.LogUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 缩略图平铺页面
 */

public class ThumbnailSpreadActivity extends BaseHandleLowMemoryActivity {

    public static final String LOG_TAG = "ThumbnailSpreadActivityTAG";

    /**
     * Cache keys are built by appending a clip id to a prefix; for example, each spread item's key
     * is SPREAD_CLIP_CACHE_KEY followed by that clip's id.
     */
    public static final String SPREAD_CLIP_CACHE_KEY = "CACHE_KEY_SPREAD_CLIP";
    public static final String COMPARE_CLIP_CACHE_KEY = "CACHE_KEY_COMPARE_CLIP";

    private RecycleViewPager viewpager;
    private LinearLayout indicatorContainer;
    private ImageButton choiceBtn;
    private ImageButton contrastBtn;
    private ImageButton delBtn;
    private TextView tvDelAll;
    private TextView tvTitle;

    /**
     * True while the pager is in edit mode and items can be checked; toggleChoiceMode,
     * exitChoiceMode and onStart are the only writers.
     */
    private boolean choiceMode = false;

    /**
     * Zero-based index of the shown page, set by onPageSelected and clamped by the page-count
     * handler; back, onResume, updateIndicators and the arrow buttons read it.
     */
    public int currentPage = 0;

    private boolean firstResume = true;

    private void deleteClip(final Clip clip) {
        Global.getActiveClipManager().removeClip(clip);
        // The cast assumes that the active manager is a RemoteClipManager whenever a meeting is in
        // progress; any other manager would throw ClassCastException here.
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            //发送删除clip命令
            ((RemoteClipManager) Global.getActiveClipManager()).deleteClip(clip);
        }
    }

    /**
     * 构建页面需要的数据集
     */
    @NonNull
    private ArrayList<RecycleVpItem> buildThumbnailItems() {
        // Each item holds a clone of the clip rather than the manager's live object, plus a
        // one-based label. The third clip (index 2), for example, gets label 3. A null clone is
        // skipped, but the following labels still use i + 1, so they keep their positions.
        ArrayList<RecycleVpItem> result = new ArrayList<>();
        Integer clipCount = Global.getActiveClipManager().getClipCount();
        Clip tmpClip;
        for (int i = 0; i < clipCount; i++) {
            tmpClip = Global.getActiveClipManager().getClipAt(i).clone();
            if (tmpClip == null) {
                continue;
            }
            result.add(new ThumbnailSpreadItemBean(tmpClip, i + 1, false, SPREAD_CLIP_CACHE_KEY + tmpClip.getId()));
        }
        return result;
    }

    /**
     * 为各个点击事件绑定监听事件
     */
    private void bindClickListeners() {
        // throttleFirst passes only the first click in each 500 ms window, so a quick double tap
        // toggles choice mode once instead of twice.
        RxView.clicks(choiceBtn).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        toggleChoiceMode();
                    }
                });
        RxView.clicks(contrastBtn).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The checked entries are clip ids, the same ones deleteCheckedClips
                        // resolves with getClipIndexById, and the compare screen receives them
                        // under the "CHECKED_ITEM_IDS" extra.
                        ArrayList<String> checkedItems = viewpager.getCheckedItems();
                        Intent intent = new Intent(ThumbnailSpreadActivity.this, ThumbnailCompareActivity.class);
                        intent.putStringArrayListExtra("CHECKED_ITEM_IDS", checkedItems);
                        ThumbnailSpreadActivity.this.startActivity(intent);
                        // push_in animates the compare screen in with no exit animation for this
                        // one, the reverse of back, which uses push_out.
                        ThumbnailSpreadActivity.this.overridePendingTransition(R.anim.push_in, 0);
                    }
                });
        RxView.clicks(delBtn).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        new CustomAlertDialog.Builder(ThumbnailSpreadActivity.this)
                                .setMessage(R.string.str_sure_2_delete_selected_clips)
                                .setConfirmButton(R.string.yes, new CustomAlertDialog.OnBtnClickedListener() {
                                    @Override
                                    public void onClick() {
                                        // The clips are deleted before toggleChoiceMode flips
                                        // choiceMode, so the checked ids are read while the pager
                                        // is still in edit mode.
                                        deleteCheckedClips(viewpager.getCheckedItems());
                                        toggleChoiceMode();
                                    }
                                })
                                .setCancelButton(R.string.no, null)
                                .show();
                    }
                });
        RxView.clicks(tvDelAll).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        new CustomAlertDialog.Builder(ThumbnailSpreadActivity.this)
                                .setMessage(R.string.delete_all_page)
                                .setConfirmButton(R.string.yes, new CustomAlertDialog.OnBtnClickedListener() {
                                    @Override
                                    public void onClick() {
                                        // The order matters: clear clips and bitmaps, post
                                        // CLEAR_CLIP_GROUP (which resets the pager below), then
                                        // add a fresh empty clip so the group is never left empty,
                                        // make it active and post NEW_CLIP, which rebuilds the
                                        // items.
                                        Global.getActiveClipManager().clearAllClips();
                                        GlobalClipBitmapLoader.clearBitmapCache();
                                        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.HIDE_PAGE_LOADING_PROGRESS));

                                        //通知删除所有Clip成功
                                        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLEAR_CLIP_GROUP));
                                        //新建一个Clip
                                        Clip clip = new Clip(Global.getActiveClipManager().getClipGroup());
                                        Global.getActiveClipManager().addClipLimited(clip);
                                        Global.getActiveClipManager().setActiveClip(clip.getId());
                                        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP, clip.getId()));

                                        // In a meeting, the remote commands repeat the local steps
                                        // in the same order: clear the group, add the new clip,
                                        // then navigate to it.
                                        if (MeetingSessionManager.getInstance().isInMeeting()) {
                                            //删除所有Clip, 包括激活Clip
                                            ((RemoteClipManager) Global.getActiveClipManager()).clearClipGroup();
                                            //发送新增clip命令
                                            ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                                            //发送切换active clip命令.
                                            ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
                                        }
                                        // exitChoiceMode returns at once when choice mode is
                                        // already off, so this is harmless outside choice mode.
                                        exitChoiceMode();
                                    }
                                })
                                .setCancelButton(R.string.no, null)
                                .show();
                    }
                });
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                LogUtil.printDebug(LOG_TAG, "viewpager页变动 --> " + position);
                currentPage = position;
                int childCount = indicatorContainer.getChildCount();
                // With two children or fewer there is at most one dot, so there is nothing to move
                // the highlight between.
                if (childCount <= 2) {
                    return;
                }
                int offsetIndex;
                // The indicator children alternate dot and space, so dots sit at even indexes and
                // page p's dot is child 2p. For example, with three pages the children are dot,
                // space, dot, space, dot, and page 2 lights child 4.
                for (int i = 0; i < childCount; i += 2) {
                    offsetIndex = position * 2;
                    indicatorContainer.getChildAt(i).setBackgroundResource(offsetIndex == i ? R.drawable.port_curr : R.drawable.port);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void findViews() {
        viewpager = (RecycleViewPager) findViewById(R.id.viewpager);
        //页面指示器容器
        indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);

        choiceBtn = (ImageButton) findViewById(R.id.img_choice);
        contrastBtn = (ImageButton) findViewById(R.id.img_contrast);
        delBtn = (ImageButton) findViewById(R.id.img_del);
        tvDelAll = (TextView) findViewById(R.id.tv_delete_all);
        tvTitle = (TextView) findViewById(R.id.tv_title);
    }

    private void toggleChoiceMode() {
        // Leaving choice mode also hides the compare and delete buttons. Entering it does not show
        // them; they appear through HideShowContrastDelBtnEvent.
        choiceMode = !choiceMode;
        choiceBtn.setImageResource(choiceMode
                ? R.drawable.selector_thumbnail_icon_cancel_choice
                : R.drawable.selector_thumbnail_icon_choice);
        viewpager.setEditMode(choiceMode);
        // Delete All is hidden while choosing, so it cannot be used together with the selection.
        tvDelAll.setVisibility(choiceMode ? View.GONE : View.VISIBLE);
        if (!choiceMode) {
            contrastBtn.setVisibility(View.GONE);
            delBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 强制退出编辑状态
     */
    private void exitChoiceMode() {
        if (!choiceMode) {
            return;
        }
        // Unlike toggleChoiceMode, this leaves tvDelAll's visibility unchanged. Because choiceMode
        // is now false, the ternary below always picks the normal choice icon.
        choiceMode = false;
        choiceBtn.setImageResource(choiceMode
                ? R.drawable.selector_thumbnail_icon_cancel_choice
                : R.drawable.selector_thumbnail_icon_choice);
        viewpager.setEditMode(choiceMode);
        contrastBtn.setVisibility(View.GONE);
        delBtn.setVisibility(View.GONE);
    }

    public void back(View view) {
        // Bitmaps for every page except the shown one are released before the main screen is told
        // to come back and this activity finishes.
        viewpager.releaseBitmapsExceptPage(currentPage);
        EventBus.getDefault().post(new Back2MainActivityEvent());
        finish();
        overridePendingTransition(0, R.anim.push_out);
    }

    /**
     * 删除所有勾选的clip
     */
    public void deleteCheckedClips(ArrayList<String> checkedItems) {
        if (checkedItems == null || checkedItems.isEmpty()) {
            return;
        }
        // The index of the first id in the list is taken before anything is removed; it is used
        // later as the fallback position if the active clip is among those deleted.
        String clipId = checkedItems.get(0);
        int oldClipIndex = Global.getActiveClipManager().getClipIndexById(clipId);
        Integer currentIndex;
        // Each index is looked up again by id because every removal shifts the indexes of later
        // clips. Deleting from the end of the list backwards keeps the ids in order as given.
        for (int i = checkedItems.size() - 1; i >= 0; i--) {
            clipId = checkedItems.get(i);
            currentIndex = Global.getActiveClipManager().getClipIndexById(clipId);
            deleteClip(Global.getActiveClipManager().getClipAt(currentIndex));
        }

        // A single DELETE_GROUP is posted after all removals. This activity's own handler rebuilds
        // the pager items from it.
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.DELETE_GROUP));

        if (Global.getActiveClipManager().getClipCount() == 0) {
            //所有clip都被删除，则新建一个clip
            Clip clip = new Clip(Global.getActiveClipManager().getClipGroup());
            //新建的Clip是一个空的Clip
            Global.getActiveClipManager().addClipLimited(clip);
            Global.getActiveClipManager().setActiveClip(clip.getId());
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP, clip.getId()));
            //切换到当前
            EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));

            // No remote delete is needed here because deleteClip already sent one command per
            // removed clip.
            if (MeetingSessionManager.getInstance().isInMeeting()) {
                //发送新增clip命令
                ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                //发送切换active clip命令.
                ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
            }
        } else {
            // When the active clip was deleted, the clip now at the old index becomes active,
            // clamped to the last clip. For example, with 5 clips, if the first checked id was at
            // index 3 and two clips were deleted, 3 exceeds the last index 2, so index 2 is
            // chosen.
            if (Global.getActiveClipManager().getActiveClip() == null || Global.getActiveClipManager().getActiveClipIndex() == -1) {
                int selIndex = oldClipIndex;
                if (oldClipIndex > (Global.getActiveClipManager().getClipCount() - 1)) {
                    selIndex = Global.getActiveClipManager().getClipCount() - 1;
                }
                clipId = Global.getActiveClipManager().getClipGroup().getClipAtIndex(selIndex).getId();
                Global.getActiveClipManager().setActiveClip(clipId);
                //通知clip激活事件
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));

                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    //发送切换active clip命令
                    ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clipId);
                }
            }
        }
    }

    /**
     * 显示/隐藏 删除/比较按钮
     *
     * @param isHidden 隐藏/显示
     */
    public void updateContrastDeleteButtons(
            boolean isHidden, boolean isResetIcon) {
        // The visibility checks skip setVisibility calls that would change nothing.
        if (isHidden) {
            if (contrastBtn.getVisibility() != View.GONE) {
                contrastBtn.setVisibility(View.GONE);
            }
            if (delBtn.getVisibility() != View.GONE) {
                delBtn.setVisibility(View.GONE);
            }
        } else {
            if (contrastBtn.getVisibility() != View.VISIBLE) {
                contrastBtn.setVisibility(View.VISIBLE);
            }
            // isResetIcon both shows the disabled icon and, below, disables the button; setEnabled
            // runs in the hidden branch too.
            contrastBtn.setImageResource(
                    isResetIcon ? R.drawable.icon_contrast_disable : R.drawable.selector_thumbnail_icon_contrast);
            if (delBtn.getVisibility() != View.VISIBLE) {
                delBtn.setVisibility(View.VISIBLE);
            }
        }
        contrastBtn.setEnabled(!isResetIcon);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClipConvertImageSave2LocalEvent(ClipConvertImageSaved2LocalEvent event) {
        // The pager refreshes whatever it shows for the clip whose converted image was saved.
        this.viewpager.onClipImageSaved(event.getClipId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCompareClipImported2Event(BeforeCompareClipCreateEvent e) {
        // The activity closes before the compare clip is created.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleHideShowContrastDelBtnEvent(HideShowContrastDelBtnEvent e) {
        updateContrastDeleteButtons(e.getButtonsHidden(), e.getContrastDisabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRecycleVpPagerCountChangedEvent(RecycleVpPagerCountChangedEvent e) {
        // The last valid page is count - 1, never below 0. For example, if the count drops to 3
        // while on page 4, currentPage becomes 2 and the pager moves there; if the count rises,
        // the page is kept.
        int count = e.getCount();
        int new_currentPage = count - 1;
        if (new_currentPage < 0) {
            new_currentPage = 0;
        }
        if (currentPage > new_currentPage) {
            currentPage = new_currentPage;
            viewpager.setCurrentItem(new_currentPage);
        }
        // The indicators are rebuilt after the clamp so the highlighted dot matches the clamped
        // currentPage.
        updateIndicators(count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleThumbnailspreadClickedClipItemEvent(ThumbnailspreadClickedClipItemEvent e) {
        finish();
    }

    public void updateIndicators(int count) {
        // A view's LayoutParams sizes are in pixels: 12x12 dots with 29x12 spacers between them.
        // The loop breaks before adding a spacer after the last dot, so n pages give 2n - 1
        // children, and a count of 0 leaves the container empty.
        indicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(12, 12);
            view.setLayoutParams(lp);
            view.setBackgroundResource(i == currentPage ? R.drawable.port_curr : R.drawable.port);
            indicatorContainer.addView(view);
            if (i == count - 1) {
                break;
            }
            View space = new Space(this);
            space.setLayoutParams(new ViewGroup.LayoutParams(29, 12));
            indicatorContainer.addView(space);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardLockHandler(BoardLockEvent event) {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEventHandler(ClipEvent ce) {
        ClipEvent.EventBusMsgType msgType = ce.getMsgType();
        switch (msgType) {
            // CLEAR_CLIP_GROUP only resets the pager; the NEW_CLIP that follows a full delete
            // rebuilds the items.
            case CLEAR_CLIP_GROUP:
                //列表中的所有Clip已经被清空.
                viewpager.resetPager();
                break;
            case NEW_GROUP:
            case DELETE_GROUP:
            case NEW_CLIP:
            case DELETE_CLIP:
                LogUtil.printDebug(LOG_TAG, "onClipEvent clip数量增减");
                ArrayList<RecycleVpItem> items = buildThumbnailItems();
                // The title never shows zero: an empty list is reported as 1, matching the empty
                // clip that is created whenever all clips are removed.
                int totalCount = items.isEmpty() ? 1 : items.size();
                tvTitle.setText(String.format(getResources().getString(R.string.string_thumbnail_title), totalCount));
                viewpager.updateItems(items);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // ActivityHook.hookActivity is applied before super.onCreate runs.
        ActivityHook.hookActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thumbnail_spread);
        findViews();
        bindClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.printDebug(LOG_TAG, "平铺onPause");
        // The adjacent pages are refreshed with false here and with true in onResume, so the two
        // calls form a pair around each pause.
        this.viewpager.refreshAdjacentPages(this, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteConnectEvent(RemoteConnectEvent event) {
        switch (event.getMsgType()) {
            case LOST_CONNECT:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.printDebug(LOG_TAG, "平铺onResume");
        // The first resume follows onStart, which has just loaded the pager, so only later resumes
        // refresh the adjacent pages that onPause refreshed with false, and the current page,
        // whose adapter onPause also cleared.
        if (this.firstResume) {
            this.firstResume = false;
            return;
        }
        this.viewpager.refreshAdjacentPages(this, true);
        this.viewpager.refreshPager(this.currentPage);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.printDebug(LOG_TAG, "平铺onStart");
        // Registering in onStart and unregistering in onStop means the handlers, all of which run
        // on the main thread, receive events only while the activity is started.
        EventBus.getDefault().register(this);
        ArrayList<RecycleVpItem> items = buildThumbnailItems();
        int totalCount = items.isEmpty() ? 1 : items.size();
        tvTitle.setText(String.format(getResources().getString(R.string.string_thumbnail_title), totalCount));
        // The callback gives the pager a factory, so it can build a new ThumbnailSpreadRvAdapter,
        // bound to this pager, for each inner list it needs.
        viewpager.setOriginalData(items, new IRecycleViewPager.OnCreateRvAdapterCallback() {
            @Override
            public RecycleVpInnerRvAdapter createAdapter() {
                return new ThumbnailSpreadRvAdapter(viewpager);
            }
        }, getClass().getSimpleName());
        // After a stop and restart, the pager returns to the page that was shown before.
        viewpager.setCurrentItem(this.currentPage);
        //ui初始化
        choiceMode = false;
        choiceBtn.setImageResource(R.drawable.selector_thumbnail_icon_choice);
        tvDelAll.setVisibility(View.VISIBLE);
        updateContrastDeleteButtons(true, false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.printDebug(LOG_TAG, "平铺onStop");
        // The pager is cleared before unregistering, and onStart rebuilds it from the manager the
        // next time the activity starts.
        viewpager.clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent uie) {
        switch (uie.getType()) {
            case FORCE_EXIT_MEETING:
                // A forced exit from the meeting always closes this screen.
                this.finish();
                break;
            case SHOW_OR_HIDE_SCREEN_SHARING:
                // The screen closes only when screen sharing is turned on; turning it off leaves
                // the screen open.
                if (Global.isScreenShareEnabled()) {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }

    public void vpSwap2Left(View v) {
        // The bounds checks keep the arrow buttons from scrolling past the first page or past the
        // pager's last page.
        if (currentPage > 0) {
            viewpager.setCurrentItem(currentPage - 1, true);
        }
    }

    public void vpSwap2Right(View v) {
        int count = viewpager.getCount();
        // The bound is read from the pager's current count rather than from the clip list, so it
        // follows the count the pager last built.
        if (currentPage < count - 1) {
            viewpager.setCurrentItem(currentPage + 1, true);
        }
    }

}
