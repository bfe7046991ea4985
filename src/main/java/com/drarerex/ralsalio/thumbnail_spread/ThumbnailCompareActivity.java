/*
 * Shows the checked clips in a two-column grid, where they can be dragged into a new arrangement,
 * and can import that arrangement as one image into a new clip. The clip ids arrive in an intent
 * extra and are handed to a ThumbnailCompareAdapter, which owns the loaded bitmaps. onStop
 * recycles them, and every onStart after the first reloads them. import2Clip adds a clip, captures
 * the grid as a bitmap and finishes; a background job then saves the image, adds it to the active
 * clip and posts events for the main screen. The screen also closes on a board lock, a lost remote
 * connection, a forced meeting exit, or when screen sharing turns on.
 */
package com.drarerex.ralsalio.thumbnail_spread;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.base.BaseHandleLowMemoryActivity;
import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.eventbus.Back2MainActivityEvent;
import com.drarerex.ralsalio.eventbus.BeforeCompareClipCreateEvent;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.Screen;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.bean.Element;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.model.eventbus.RemoteConnectEvent;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio_phone.event.BoardLockEvent;
import com.drarerex.ralsalio_phone.executor.JobExecutor;
import com.drarerex.ralsalio_phone.utils.BitmapUtil;
import com.drarerex.ralsalio_phone.utils.StorageUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

/**
 * 画板缩略图的美化对比界面
 */
public class ThumbnailCompareActivity extends BaseHandleLowMemoryActivity {
    /**
     * Intent extra key holding the ArrayList of clip ids to compare.
     */
    public static final String EXTRA_CHECKED_ITEM_IDS = "CHECKED_ITEM_IDS";//上个界面传过来获取id的key

    public RecyclerView recyclerView;

    private ArrayList<String> checkedItemIds;

    /**
     * Lets onStart skip the reload on the first start, when the adapter built in onCreate loads
     * the bitmaps itself.
     */
    private boolean firstStart = true; //是否第一次启动

    /**
     * Refuses only when the count is exactly 100. Otherwise it adds a clip in the current group,
     * makes it the active clip, mirrors the creation and navigation remotely during a meeting, and
     * posts events. import2Clip depends on this, since its job adds the image to whichever clip is
     * active.
     */
    private boolean addNewClip() {
        //隐藏所有弹出菜单
        EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
        //没超过100的时候允许
        if (Global.getActiveClipManager().getClipCount() == 100){
            ToastUtil.showToast(this,"文档页数超过限制");
            return false;
        }
        Clip newClip = new Clip(Global.getActiveClipManager().getClipGroup());
        String newClipId = newClip.getId();
        Global.getActiveClipManager().addClipLimited(newClip);
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP, newClipId));
        //将新画板设置为当前页
        Global.getActiveClipManager().setActiveClip(newClipId);
        //如果会议开启，更新远程数据
        if (MeetingSessionManager.getInstance().isInMeeting()) {
            ((RemoteClipManager) Global.getActiveClipManager()).newClip(newClip);
            ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(newClipId);
        }
        EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));
        return true;
    }

    public void back(View view) {
        finish();
        // Plays no enter animation and push_out on exit; the adapter then cancels pending bind
        // tasks and recycles its bitmaps.
        overridePendingTransition(0, R.anim.push_out);
        ((ThumbnailCompareAdapter) recyclerView.getAdapter()).releaseResources();
    }

    public void import2Clip(View view) {
        //复制当前画板的数据到新建的画板里
        if (!addNewClip()) {
            return;
        }
        EventBus.getDefault().post(new BeforeCompareClipCreateEvent());
        //删除图片缓存
        GlobalClipBitmapLoader.clearBitmapCache();
        // The grid is captured before finish so the bitmap shows the cells as currently arranged.
        final Bitmap bitmap = BitmapUtil.viewToBitmap(recyclerView);

        finish();

        // The file name has one-second precision, so two imports within the same second share one
        // path.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA);
        final String filePath = StorageUtil.getCachePath(this)
                + File.separator + simpleDateFormat.format(new Date()) + ".jpg";

        // Saving and adding the element run on a JobExecutor thread after the activity has
        // finished. The bitmap and path are final locals so the job can use them.
        JobExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BitmapUtil.saveBitmap(bitmap, filePath);
                Clip activeClip = Global.getActiveClipManager().getActiveClip();
                // The image is added at full screen size to the active clip, which addNewClip set
                // to the new clip.
                Element element = activeClip.addElement(filePath, Screen.screenWidth, Screen.screenHeight);
                //传到远程
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    Global.getRemoteClipManager().addRemoveElements(activeClip,
                            Collections.singletonList(element), null);
                }
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.RELOAD_CLIP));
                //退到白板
                EventBus.getDefault().post(new Back2MainActivityEvent());
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardLockHandler(BoardLockEvent boardLockEvent) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_thumbnail_spread_compare);
        ArrayList<String> checkedItemsIds = getIntent().getStringArrayListExtra(EXTRA_CHECKED_ITEM_IDS);
        // finish() does not end onCreate, so the code below still runs, and the adapter treats a
        // null list as empty.
        if (checkedItemsIds == null || checkedItemsIds.isEmpty()) {
            finish();
        }
        checkedItemIds = checkedItemsIds;
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new ThumbnailCompareAdapter(this, checkedItemIds));
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        // Registered last, and unregistered in onDestroy, so the event handlers only run while the
        // screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ThumbnailCompareAdapter) recyclerView.getAdapter()).releaseResources();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteConnectEvent(RemoteConnectEvent connectEvent) {
        switch (connectEvent.getMsgType()) {
            case LOST_CONNECT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //首次启动时不刷新列表
        if (firstStart) {
            firstStart = false;
        } else {
            ((ThumbnailCompareAdapter) recyclerView.getAdapter()).reloadBitmaps();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ((ThumbnailCompareAdapter) recyclerView.getAdapter()).recycleBitmaps();

        // Clears the shared loader cache as well, after the adapter has removed and recycled its
        // own entries.
        GlobalClipBitmapLoader.clearBitmapCache();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent ui) {
        switch (ui.getType()) {
            case SHOW_OR_HIDE_SCREEN_SHARING:
                // Finishes only when sharing has just been turned on; turning it off leaves the
                // screen open.
                boolean screenSharingVisible = Global.isScreenShareEnabled();
                if (screenSharingVisible) {
                    finish();
                }
                break;
            case FORCE_EXIT_MEETING:
                finish();
                break;
            default:
                break;
        }
    }

}
