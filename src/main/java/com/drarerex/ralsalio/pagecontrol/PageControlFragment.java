/*
 * Drives a page bar for the clips of Global.getActiveClipManager(): previous and next buttons, a
 * "current/total" button that opens the thumbnail screen, a new-page button and a loading progress
 * bar. From onAttach to onDetach it listens on EventBus. On clip events it works out the label and
 * arrow state again from the clip manager, and reload or hide events and meeting join or exit
 * drive the progress bar. Clicks change the active clip locally and, while in a meeting, also call
 * the RemoteClipManager. Views are bound only in onViewCreated, so the clip-change and progress
 * handlers first check for unbound views.
 */
package com.drarerex.ralsalio.pagecontrol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.drarerex.ralsalio.eventbus.UIEvent;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.model.RemoteClipManager;
import com.drarerex.ralsalio.model.bean.Clip;
import com.drarerex.ralsalio.model.eventbus.ClipEvent;
import com.drarerex.ralsalio.thumbnail_spread.ThumbnailSpreadActivity;
import com.drarerex.ralsalio.utility.Global;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Nullable;

public class PageControlFragment extends Fragment {
    /**
     * Called with true as soon as the bar starts to slide in, and with false only after the
     * slide-out animation ends.
     */
    public interface OnProgressBarStatusChangeListener {
        void onProgressBarStatusChanged(boolean visible);
    }

    public interface OnThumbToggleClickListener {
        void onThumbToggleClick();
    }

    private Button leftButton;
    private Button rightButton;
    private Button pageNumButton;
    private Button newPageButton;
    private ProgressBar loadProgressBar;
    private Context context;
    private View rootView;
    private int pageIndex;
    private int pageCount;
    private OnProgressBarStatusChangeListener progressBarListener;
    private OnThumbToggleClickListener thumbToggleListener;

    /**
     * The bar becomes INVISIBLE and the listener is told only when the slide-out ends, so during
     * the animation getVisibility() still reports VISIBLE.
     */
    private void hideProgressBar() {
        Animation slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_anim);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                loadProgressBar.setVisibility(View.INVISIBLE);
                if (progressBarListener != null) {
                    progressBarListener.onProgressBarStatusChanged(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        loadProgressBar.startAnimation(slideOutAnimation);
    }


    private void setPageText(int curPage, int totalPage){
        // Takes a lock on the class, so text updates from every instance run one at a time.
        synchronized (PageControlFragment.class) {
            pageNumButton.setText(String.valueOf(curPage) + '/' + String.valueOf(totalPage));
        }
    }

    /**
     * Visibility is set before the animation starts so the slide-in is drawn. The listener is told
     * at once and does not wait for the animation.
     */
    private void showProgressBar() {
        Animation slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_anim);
        loadProgressBar.setVisibility(View.VISIBLE);
        loadProgressBar.startAnimation(slideInAnimation);

        if (progressBarListener != null) {
            progressBarListener.onProgressBarStatusChanged(true);
        }
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Puts the new-page button against the right edge and packs the left arrow, the page label and
     * the right arrow from x = 0. Every button uses the new-page button's height. For example,
     * with a view 600 px wide and a new-page button 80 px wide, that button spans 520 to 600. This
     * needs measured views, since it reads getWidth().
     */
    public void layoutButtonsFromLeft() {
        newPageButton.layout(getView().getWidth() - newPageButton.getWidth(), 0, getView().getWidth(), newPageButton.getHeight());
        leftButton.layout(0, 0, leftButton.getWidth(), newPageButton.getHeight());
        pageNumButton.layout(leftButton.getRight(), 0, leftButton.getRight() + pageNumButton.getWidth(), newPageButton.getHeight());
        rightButton.layout(pageNumButton.getRight(), 0, pageNumButton.getRight() + rightButton.getWidth(), newPageButton.getHeight());
    }

    /**
     * Mirror of layoutButtonsFromLeft: the new-page button sits at x = 0, and the right arrow, the
     * label and the left arrow are packed leftward from the right edge.
     */
    public void layoutButtonsFromRight() {
        newPageButton.layout(0, 0, newPageButton.getWidth(), newPageButton.getHeight());
        rightButton.layout(getView().getWidth() - rightButton.getWidth(), 0, getView().getWidth(), newPageButton.getHeight());
        pageNumButton.layout(rightButton.getLeft() - pageNumButton.getWidth(), 0, rightButton.getLeft(), newPageButton.getHeight());
        leftButton.layout(pageNumButton.getLeft() - leftButton.getWidth(), 0, pageNumButton.getLeft(), newPageButton.getHeight());
    }

    /**
     * An empty manager is shown as one page, so the label never reads "n/0". For example, with 3
     * clips and the active clip at index 2, currentPage is 3: the label reads "3/3", left is
     * enabled and right is disabled.
     */
    public void updatePageButtonState() {
        int clipCount = Global.getActiveClipManager().getClipCount();
        if (clipCount == 0) {
            clipCount = 1;
        }
        // 1-based page of the active clip; 0 when the active clip is not found
        int currentPage = Global.getActiveClipManager().getClipIndexById(Global.getActiveClipManager().getClipGroup().getActiveClipId()) + 1;
        // No active clip was found, so both arrows are disabled and the label keeps its old text.
        if (currentPage == 0) {
            rightButton.setEnabled(false);
            leftButton.setEnabled(false);
            return;
        }
        pageNumButton.setText(currentPage + "/" + clipCount);
        if (currentPage == 1) {
            leftButton.setEnabled(false);
        } else {
            leftButton.setEnabled(true);
        }

        if (currentPage == clipCount) {
            rightButton.setEnabled(false);
        } else {
            rightButton.setEnabled(true);
        }
    }

    public void setProgressBarStatusChangeListener(OnProgressBarStatusChangeListener listener) {
        progressBarListener = listener;
    }

    public void setThumbToggleClickListener(OnThumbToggleClickListener listener) {
        thumbToggleListener = listener;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);

        // Kept for loading animations in showProgressBar and hideProgressBar.
        context = ctx;

        EventBus eventBus = EventBus.getDefault();
        // Registering the same subscriber twice makes EventBus throw, so this check keeps a
        // repeated attach from failing.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * EventBus delivers this on the main thread, so it may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipEventHandler(ClipEvent event) {
        switch (event.getMsgType()) {
            case CHANGE_ACTIVE_CLIP:
            case NEW_CLIP:
            case NEW_GROUP:
            case DELETE_CLIP:
            case DELETE_GROUP:
            case CLEAR_CLIP_GROUP:
                // Events can arrive after onAttach but before onViewCreated has bound the buttons.
                if (pageNumButton == null || rightButton == null || leftButton == null) {
                    return;
                }
                int clipCount = Global.getActiveClipManager().getClipCount();
                if (clipCount == 0) {
                    clipCount = 1;
                }
                int currentPage = Global.getActiveClipManager().getClipIndexById(Global.getActiveClipManager().getClipGroup().getActiveClipId()) + 1;
                if (currentPage == 0) {
                    // A clipCount of 1 here means at most one clip, so the bar resets to "1/1"
                    // with both arrows off. With more clips the label and buttons are left
                    // unchanged.
                    if (clipCount == 1) {
                        rightButton.setEnabled(false);
                        leftButton.setEnabled(false);
                        pageNumButton.setText("1/1");
                    }
                    return;
                }

                pageNumButton.setText(currentPage + "/" + clipCount);
                if (currentPage == 1) {
                    leftButton.setEnabled(false);
                } else {
                    leftButton.setEnabled(true);
                }

                if (currentPage == clipCount) {
                    rightButton.setEnabled(false);
                } else {
                    rightButton.setEnabled(true);
                }
                break;

            // Shows the bar if it is hidden, then sets the maximum to the clip count and the
            // progress to the synchronized count while in a meeting, or the prepared count
            // otherwise. For example, 3 of 5 ready shows 3/5, and at 5/5 the bar slides out. With
            // an empty group, 0 equals 0, so it hides right after showing.
            case RELOAD_PAGE_LOADING_PROGRESS:
                if (loadProgressBar == null) {
                    return;
                }
                if (loadProgressBar.getVisibility() != View.VISIBLE) {
                    showProgressBar();
                }
                int preparedCount = 0;
                int count = Global.getActiveClipManager().getClipGroup().getClipCount();
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    preparedCount = Global.getActiveClipManager().getClipGroup().getSynchronizedCount();
                } else {
                    preparedCount = Global.getActiveClipManager().getClipGroup().getPreparedCount();
                }
                loadProgressBar.setMax(count);
                loadProgressBar.setProgress(preparedCount);
                if (preparedCount == count) {
                    hideProgressBar();
                }
                break;

            case HIDE_PAGE_LOADING_PROGRESS:
                // Comparing against INVISIBLE means a bar still sliding out is hidden again.
                // Setting max 1 and progress 0 empties it before the slide-out.
                if (loadProgressBar != null && loadProgressBar.getVisibility() != View.INVISIBLE) {
                    loadProgressBar.setMax(1);
                    loadProgressBar.setProgress(0);
                    hideProgressBar();
                }
                break;

            // Once the clip limit is reached, the new-page button gets a different background and
            // stops taking clicks.
            case CLIP_OUT_OF_LIMIT:
                newPageButton.setBackgroundResource(R.drawable.pages_new_click);
                newPageButton.setEnabled(false);
                break;

            case CLIP_NOT_OUT_OF_LIMIT:
                newPageButton.setBackgroundResource(R.drawable.pages_new_button);
                newPageButton.setEnabled(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_control_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the registration in onAttach, so no events reach a detached fragment.
        EventBus.getDefault().unregister(this);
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
            // Joining a meeting shows the bar before any reload progress arrives, and leaving
            // slides it out.
            case JOIN_MEETING_SUCCESS:
                showProgressBar();
                break;

            case EXITED_MEETING:
                hideProgressBar();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = view.findViewById(R.id.pages_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no clips there is nothing to move to, and no events are posted.
                if (Global.getActiveClipManager().getClipGroup().getClipCount() == 0) {
                    return;
                }
                // Both events are posted before the search, so they still fire when the active
                // clip is already the first one and nothing moves.
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.PAGE_CHANGED));

                // Finds the active clip by a linear search of ids. At index 0 it stops, otherwise
                // the previous clip becomes active. In a meeting, the cast assumes the active
                // manager is a RemoteClipManager, which is then told to show the same clip.
                for (int i = 0; i < Global.getActiveClipManager().getClipGroup().getClipCount(); i++) {
                    Clip clip = Global.getActiveClipManager().getClipGroup().getClipAtIndex(i);
                    if (Global.getActiveClipManager().getClipGroup().getActiveClipId().equals(clip.getId())) {
                        if (i == 0) {
                            return;
                        }
                        Clip prevClip = Global.getActiveClipManager().getClipGroup().getClipAtIndex(i - 1);
                        Global.getActiveClipManager().setActiveClip(prevClip.getId());
                        if (MeetingSessionManager.getInstance().isInMeeting()) {
                            ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(prevClip.getId());
                        }
                        break;
                    }
                }
            }
        });

        rightButton = view.findViewById(R.id.pages_right_button);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard and event order as the left button. The search runs over the
                // manager's clip count, and the last index stops without moving.
                if (Global.getActiveClipManager().getClipGroup().getClipCount() == 0) {
                    return;
                }
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.PAGE_CHANGED));

                for (int i = 0; i < Global.getActiveClipManager().getClipCount(); i++) {
                    Clip clip = Global.getActiveClipManager().getClipGroup().getClipAtIndex(i);
                    if (Global.getActiveClipManager().getClipGroup().getActiveClipId().equals(clip.getId())) {
                        if (i == Global.getActiveClipManager().getClipCount() - 1) {
                            return;
                        }
                        // Reads the next clip through the manager rather than the group, then
                        // makes it active and, in a meeting, navigates the remote side to it.
                        Clip nextClip = Global.getActiveClipManager().getClipAt(i+1);
                        Global.getActiveClipManager().setActiveClip(nextClip.getId());
                        if (MeetingSessionManager.getInstance().isInMeeting()) {
                            ((RemoteClipManager) Global.getActiveClipManager()).navigateTo(nextClip.getId());
                        }
                        break;
                    }
                }
            }
        });

        newPageButton = view.findViewById(R.id.pages_new_button);
        newPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
                // Hard cap of 100 clips. The popup-hide event is already posted, but PAGE_CHANGED
                // and the new clip are not.
                if (Global.getActiveClipManager().getClipCount() == 100) {
                    return;
                }
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.PAGE_CHANGED));
                // The clip is built against the current group, added and made active. NEW_CLIP and
                // CHANGE_ACTIVE_CLIP then come back to this fragment's own handler, which updates
                // the label and arrows.
                Clip newClip = new Clip(Global.getActiveClipManager().getClipGroup());
                Global.getActiveClipManager().addClipLimited(newClip);

                Global.getActiveClipManager().setActiveClip(newClip.getId());
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.NEW_CLIP));
                EventBus.getDefault().post(new ClipEvent(ClipEvent.EventBusMsgType.CHANGE_ACTIVE_CLIP));

                // newClip is sent before navigateTo so the remote side has the clip before being
                // asked to show it.
                if (MeetingSessionManager.getInstance().isInMeeting()) {
                    ((RemoteClipManager)Global.getActiveClipManager()).newClip(newClip);
                    ((RemoteClipManager)Global.getActiveClipManager()).navigateTo(newClip.getId());
                }
            }
        });

        pageNumButton = view.findViewById(R.id.pages_num_text_button);
        pageNumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the thumbnail screen with the push_in enter animation and no exit
                // animation, then closes any open pop-up menus.
                Intent intent = new Intent(getContext(), ThumbnailSpreadActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_in, 0);

                EventBus.getDefault().post(new UIEvent(UIEvent.EventBusMsgType.HIDE_ALL_POP_UP_MENU));
            }
        });

        loadProgressBar = view.findViewById(R.id.page_load_progress_bar);
        // Stays hidden until a reload event or joining a meeting shows it.
        loadProgressBar.setVisibility(View.INVISIBLE);

        // Sets the initial state the same way as the event handler. If no active clip is found,
        // the label keeps the layout's text.
        int clipCount = Global.getActiveClipManager().getClipCount();
        if (clipCount == 0) {
            clipCount = 1;
        }
        int currentPage = Global.getActiveClipManager().getClipIndexById(Global.getActiveClipManager().getClipGroup().getActiveClipId()) + 1;
        if (currentPage != 0) {
            pageNumButton.setText(currentPage + "/" + clipCount);
        }

        if (currentPage == 1) {
            leftButton.setEnabled(false);
        } else {
            leftButton.setEnabled(true);
        }

        if (currentPage == clipCount) {
            rightButton.setEnabled(false);
        } else {
            rightButton.setEnabled(true);
        }

        // With an empty manager, clipCount was forced to 1 and currentPage is 0, so both arrows
        // were enabled above. This check turns them off again.
        if (Global.getActiveClipManager().getClipCount() == 0) {
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
        }
    }
}
