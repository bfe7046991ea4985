/*
 * Shows a vertical list of clip thumbnails and keeps it in step with the active clip manager
 * reached through Global, driven by EventBus events. onViewCreated registers for events, builds
 * the row beans from the manager, attaches the adapter and starts the fragment hidden. Clip events
 * do one of three things: rebuild the whole bean list, move the active highlight, or evict one
 * cached thumbnail bitmap and rebind that row. UI events slide the list in or out, and the
 * isAnimating flag blocks new requests while a slide-down is running. The recyclerView and adapter
 * fields are set only in onViewCreated, so every handler depends on the view having been created.
 */
package com.drarerex.ralsalio.thumbslist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.bean.ThumbsListBean;
import com.drarerex.ralsalio.bitmap_loader.GlobalClipBitmapLoader;
import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipConvertImageSaved2LocalEvent;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadActivity;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.drarerex.ralsalio.view.CustomAlertDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class ThumbsListFragment extends Fragment {
    static final String TAG = "ThumbsListFragmentTAG";

    /**
     * What the handler's message means: reload every thumbnail bitmap in the adapter.
     */
    private static final int MSG_REFRESH_THUMBS = 0;
    private RecyclerView recyclerView;
    private ThumbsListAdapter adapter;
    private View rootView;
    /**
     * Set true only between the start and end of a slide-down animation. Both toggle paths ignore
     * requests while it is true, so a second show or hide cannot cut into a running hide.
     */
    private boolean isAnimating = false;

    /**
     * Bound to the main looper, so a message sent from a background thread still runs
     * adapter.reloadBitmaps on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_THUMBS) {
                adapter.reloadBitmaps();
            }
        }
    };

    /**
     * Estimates how many pixels have been scrolled, assuming every row is as tall as the first
     * visible child. Example: first visible position 3, row height 100, child top at -40 gives 40
     * + 300 = 340. With no children (an empty list) it returns 0.
     */
    private int getScrollOffset() {
        View topView = recyclerView.getChildAt(0);
        if (topView == null) {
            return 0;
        }

        // The cast relies on the LinearLayoutManager installed in onViewCreated.
        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        int offset = -topView.getTop() + position * topView.getHeight();
        return offset;
    }

    private void setupListeners(@NonNull View view, View toTopView) {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button is visible only while the list is scrolled away from its
                // very top.
                if (getScrollOffset() == 0) {
                    toTopView.setVisibility(View.INVISIBLE);
                } else {
                    toTopView.setVisibility(View.VISIBLE);
                }
            }
        });

        // throttleFirst passes the first click and drops any further clicks within 300 ms, so
        // rapid taps do not restart the smooth scroll again and again.
        RxView.clicks(toTopView).throttleFirst(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        view.findViewById(R.id.thumbnail_spread_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ThumbnailSpreadActivity.class));
                getActivity().overridePendingTransition(R.anim.push_in, 0);

                // This fragment is itself subscribed to UIEvent, so this post also makes its own
                // onUIEventHandler slide the list down.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));

                // Refresh the thumbnails shortly after the spread activity has been started
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Waits 100 ms before asking for a reload. If the sleep is interrupted
                            // the trace is printed and the message is still sent.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(MSG_REFRESH_THUMBS).sendToTarget();
                    }
                }).start();
            }
        });

        // The empty listener makes the root view clickable, so taps on blank areas of the panel
        // are consumed by it.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        view.findViewById(R.id.delete_all_clip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is deleted until the user confirms. The cancel button has a null
                // listener and only closes the dialog.
                new CustomAlertDialog.Builder((AppCompatActivity) getActivity())
                        .setMessage(R.string.delete_all_page)
                        .setConfirmButton(R.string.yes, new CustomAlertDialog.OnBtnClickedListener() {
                            @Override
                            public void onClick() {
                                // Clips and the bitmap cache are cleared before the events go out,
                                // so subscribers that rebuild from the manager see the emptied
                                // group.
                                Global.getActiveClipManager().clearAllClips();
                                GlobalClipBitmapLoader.clearBitmapCache();
                                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.HIDE_PAGE_LOADING_PROGRESS));
                                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CLEAR_CLIP_GROUP));

                                // Right after clearing, a fresh clip in the same group is added
                                // and made active, so the group is never left empty. The NEW_CLIP
                                // post then makes this fragment rebuild its list.
                                Clip clip = new Clip(Global.getActiveClipManager().getClipGroup());
                                Global.getActiveClipManager().addClipLimited(clip);
                                Global.getActiveClipManager().setActiveClipId(clip.getId());
                                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP, clip.getId()));
                                // In a meeting the active manager is cast to RemoteClipManager,
                                // and the same clear, new-clip and navigate steps are repeated
                                // through it.
                                if (MeetingSessionManager.getInstance().isInMeeting()) {
                                    ((RemoteClipManager) Global.getActiveClipManager()).clearClipGroup();
                                    ((RemoteClipManager) Global.getActiveClipManager()).newClip(clip);
                                    ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(clip.getId());
                                }
                            }
                        })
                        .setCancelButton(R.string.no, null)
                        .show();
            }
        });
    }

    /**
     * Returns early for an empty id, an unknown clip, or a clip whose thumbnail does not need
     * updating. Otherwise it evicts the cached bitmap stored under the prefix plus the clip id and
     * rebinds that row, so the adapter loads the thumbnail again.
     */
    private void refreshClipThumb(String clipId) {
        if (TextUtils.isEmpty(clipId)) return;
        Clip toRefClip = Global.getActiveClipManager().getClipGroup().getClipById(clipId);
        if (toRefClip == null) return;
        if (!toRefClip.isThumbNeedUpdate()) return;

        GlobalClipBitmapLoader.removeBitmapByCacheId("CACHE_KEY_THUMBS_CLIP_PREFIX_" + clipId);
        // The manager's clip index is used directly as the adapter position.
        int toRefPosition = Global.getActiveClipManager().getClipIndexById(clipId);
        int listSize = adapter.getThumbs().size();
        // -1 means the clip was not found. An index outside the adapter list is also skipped, e.g.
        // with 5 thumbs, index 5 does nothing.
        if (toRefPosition != -1 && listSize > toRefPosition && adapter.getThumbs().size() != 0) {
            adapter.getThumbs().get(toRefPosition).isJustRemoveBitmap = false;
            adapter.notifyItemChanged(toRefPosition);
        }
    }

    /**
     * Moves the highlight to index. Out-of-range indexes are ignored. Example: active 2, index 4
     * rebinds rows 4 and 2; active 2, index 2 rebinds only row 2; active -1 rebinds only the new
     * row.
     */
    private void setActiveThumb(int index) {
        if (index < 0) return;

        // Read before the new row is flagged, so the previously active row can still be found and
        // cleared.
        int cacheActive = adapter.getActiveIndex();
        ArrayList<ThumbsListBean> thumbs = adapter.getThumbs();
        if (thumbs.size() <= index) {
            return;
        }

        ThumbsListBean thumbsListBean = thumbs.get(index);
        thumbsListBean.isActiveClip = true;
        adapter.notifyItemChanged(index);
        if (cacheActive != index && cacheActive != -1 && cacheActive < thumbs.size()) {
            thumbsListBean = thumbs.get(cacheActive);
            thumbsListBean.isActiveClip = false;
            adapter.notifyItemChanged(cacheActive);
        }
    }

    /**
     * Walks the manager's clips by index and marks as active the clip whose id equals the active
     * clip's id. Null clips are skipped, so the list can be shorter than the clip count. With zero
     * clips, or no active clip, no bean is active, and zero clips gives an empty list.
     */
    public ArrayList<ThumbsListBean> buildThumbBeans() {
        ArrayList<ThumbsListBean> thumbsListBeans = new ArrayList<>();
        Integer clipNum = Global.getActiveClipManager().getClipCount();
        Clip activeClip = Global.getActiveClipManager().getActiveClip();
        for (int i = 0; i < clipNum; i++) {
            Clip toAddClip = Global.getActiveClipManager().getClipAt(i);
            if (toAddClip != null) {
                boolean isActive = (activeClip != null && TextUtils.equals(activeClip.getId(), toAddClip.getId()));
                thumbsListBeans.add(new ThumbsListBean(toAddClip.getId(), isActive));
            }
        }
        return thumbsListBeans;
    }

    /**
     * Flips visibility at once, with no animation. It does nothing while a slide-down is running.
     * commitAllowingStateLoss lets the transaction commit even after the activity's state has been
     * saved.
     */
    public void toggleFragmentVisibility() {
        if (isAnimating) {
            return;
        }

        if (isHidden()) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleClipConvertImageSave2LocalEvent(ClipConvertImageSaved2LocalEvent event) {
        // Reads the adapter back from the RecyclerView; this is the same instance held in the
        // adapter field.
        ThumbsListAdapter thumbsListAdapter = (ThumbsListAdapter) recyclerView.getAdapter();
        thumbsListAdapter.updateClip(event.getClipId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEventHandler(ClipEvent clipEvent) {
        switch (clipEvent.getMsgType()) {
            // When the active clip really changed, the old clip's thumbnail is refreshed if its
            // content was modified. Then the highlight moves, and the list scrolls to the new row
            // only while the fragment is visible.
            case CHANGE_ACTIVE_CLIP: {
                int originActive = adapter.getActiveIndex();
                int newActive = Global.getActiveClipManager().getActiveClipIndex();
                if (originActive != -1 && newActive != -1 && originActive != newActive) {
                    Clip oldClip = Global.getActiveClipManager().getClipAt(originActive);
                    if (oldClip != null && oldClip.isContentModified(System.currentTimeMillis())) {
                        refreshClipThumb(oldClip.getId());
                    }
                }
                if (newActive != -1) {
                    setActiveThumb(newActive);
                }
                if (!this.isHidden() && newActive != -1) {
                    recyclerView.smoothScrollToPosition(newActive);
                }
                break;
            }
            // Structural changes to clips or groups rebuild the whole bean list from the manager.
            case NEW_CLIP:
            case DELETE_CLIP:
            case INITIALIZE_SUCCEED:
            case CLEAR_CLIP_GROUP:
            case DELETE_GROUP:
            case NEW_GROUP:
                adapter.setThumbs(buildThumbBeans());
                break;
            case CLIP_DATA_CHANGE: {
                // Dereferences getActiveClip() directly, so this case relies on an active clip
                // existing. The same holds for the two cases below.
                String clipId = Global.getActiveClipManager().getActiveClip().getId();
                if (!TextUtils.isEmpty(clipId)) {
                    refreshClipThumb(clipId);
                }
                break;
            }
            // Reloading the clip or changing its background type forces the active clip's
            // thumbnail to be regenerated.
            case RELOAD_CLIP:
                refreshClipThumb(Global.getActiveClipManager().getActiveClip().getId());
                break;
            case CHANGE_CLIP_BACKGROUND_TYPE:
                refreshClipThumb(Global.getActiveClipManager().getActiveClip().getId());
                break;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view. It is
        // also kept as rootView for the click-absorbing listener.
        rootView = inflater.inflate(R.layout.thumbs_list_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so events stop reaching a fragment whose
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On becoming visible, jumps (without animating) to the active row, then refreshes its
            // thumbnail in case it changed while the list was hidden.
            recyclerView.scrollToPosition(Global.getActiveClipManager().getActiveClipIndex());
            Clip activeClip = Global.getActiveClipManager().getActiveClip();
            if (activeClip == null) return;
            refreshClipThumb(activeClip.getId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEventHandler(UIEvent event) {
        switch (event.getType()) {
            // Does nothing if a slide-down is already running or the list is hidden. Otherwise it
            // plays the down animation and hides the fragment when it ends. isAnimating is raised
            // only in onAnimationStart.
            case HIDE_ALL_POP_UP_MENU: {
                if (isAnimating) {
                    return;
                }

                if (isHidden()) {
                    return;
                }

                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.thumb_list_down_anim);
                getView().startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        isAnimating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The hide is committed only after the animation, so the list stays on
                        // screen while it slides out.
                        getFragmentManager().beginTransaction().hide(ThumbsListFragment.this).commitAllowingStateLoss();
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                break;
            }
            case SWITCH_THUMB_LIST_STATE: {
                if (isAnimating) {
                    return;
                }

                // When showing, the show transaction runs first so the view is visible during the
                // up animation. That animation has no listener, so isAnimating stays false while
                // it plays.
                if (isHidden()) {
                    getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.thumb_list_up_anim);
                    if (getView() != null) {
                        getView().startAnimation(animation);
                    }
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.thumb_list_down_anim);
                    getView().startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            isAnimating = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getFragmentManager().beginTransaction().hide(ThumbsListFragment.this).commitAllowingStateLoss();
                            isAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
                break;
            }
            // Joining a meeting from the web reloads every thumbnail bitmap.
            case JOIN_MEETING_FROM_WEB:
                adapter.reloadBitmaps();
                break;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus rejects registering the same subscriber twice, so the check keeps a recreated
        // view from registering again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        recyclerView = view.findViewById(R.id.thumbs_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        View toTopView = view.findViewById(R.id.iv_thumb_to_top);

        adapter = new ThumbsListAdapter(getActivity(), buildThumbBeans());
        recyclerView.setAdapter(adapter);
        // With zero change duration and change animations turned off, notifyItemChanged rebinds a
        // row in place instead of cross-fading it.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        setupListeners(view, toTopView);
        // The fragment starts hidden. It first appears through SWITCH_THUMB_LIST_STATE or
        // toggleFragmentVisibility.
        getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
    }
}
