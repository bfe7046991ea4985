/*
 * Shows the member list in a RecyclerView and lays two MeetingMemberItem overlay cards over it to
 * animate a change of host. When the adapter reports an admin-icon animation, onSwitchAnimStart
 * sets switching, which swallows all touches. onHostIconChanged then binds the overlays to copies
 * of the outgoing and incoming members and places the incoming card over the tapped row. If the
 * list is scrolled, it smooth-scrolls to the top and the scroll listener starts the animation when
 * the offset reaches zero; otherwise the animation starts at once. Over 700 ms the outgoing card
 * sinks to the tapped row's place while the incoming card rises to the top. At the end, the member
 * data is swapped, overlays are hidden and reset, and switching is cleared.
 */
package com.obsavel.meetmenu.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.meetingmenu.MeetingMemberDisplay;
import com.obsavel.meetmenu.R;
import com.obsavel.meetmenu.ui.adapter.MeetingListAdapter;

import java.util.List;

public class MeetingMemberList extends FrameLayout implements MeetingListAdapter.OnHostIconChangeAnimListener {
    /**
     * Length of the switch animation in milliseconds.
     */
    public static final long ANIMATION_DURATION = 700;
    private RecyclerView recyclerView;
    /**
     * The outgoing host card sits lower than the rising card, so the incoming host is drawn over
     * it where they cross.
     */
    private float hostElevation = 1f;
    private float floatingElevation = 12f;

    private MeetingListAdapter adapter;
    private FrameLayout container;

    private MeetingMemberItem currentHostItem;
    private MeetingMemberItem nextHostItem;

    private int itemTopMargin;
    private int maxDiveOffset;
    private ObjectAnimator diveAnim;
    private ObjectAnimator floatAnim;
    private ScrollLinearLayoutManager layoutManager;
    private float scrollSpeed = 3;
    private TextView hostSwitchHint;
    private MeetingMemberDisplay currentHostDisplay;
    private MeetingMemberDisplay nextHostDisplay;
    private View firstChildView;
    private AnimatorSet switchAnimSet;
    private MeetingMemberDisplay fromMember;
    private MeetingMemberDisplay toMember;
    private View draggedItemView;
    /**
     * Running sum of dy from onScrolled; the code treats 0 as the list being at its top.
     */
    private int scrollOffset;
    /**
     * scrollOffset at the moment of the host change, used to find where the tapped row sits in
     * unscrolled content.
     */
    private int startScrollOffset;
    private boolean switching;
    private int itemTop;
    private OnHostChangeCompletedListener changeCompletedListener;

    public MeetingMemberList(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MeetingMemberList(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * With a single value, the animator starts from the card's current translationY, the tapped
     * row's top set in beginHostSwitch, and ends at 0, the top of the list.
     */
    private ObjectAnimator getNextHostItemFloatAnim() {
        floatAnim = ObjectAnimator.ofFloat(nextHostItem.getCard(), "translationY", 0f);
        return floatAnim;
    }

    /**
     * Target is the tapped row's top in unscrolled content minus its margin, capped just below the
     * visible list. Example: startScrollOffset 300, itemTop 500, margin 8 gives 792; with a list
     * height of 600 it is capped to 608.
     */
    private ObjectAnimator getPreHostItemDiveAnim() {
        float preItemTop = startScrollOffset + itemTop - itemTopMargin;
        if (preItemTop > recyclerView.getHeight()) {
            preItemTop = recyclerView.getHeight() + itemTopMargin;
        }
        diveAnim = ObjectAnimator.ofFloat(currentHostItem.getCard(), "translationY", preItemTop);

        return diveAnim;
    }

    private void init(Context context) {
        // Inflate layout
        inflateViews(context);
        setupScrollListener();

    }

    private void setupScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;

                // Once the list has scrolled more than maxDiveOffset above the starting offset,
                // the real tapped row is shown again.
                if (scrollOffset < startScrollOffset - maxDiveOffset) {
                    draggedItemView.setVisibility(View.VISIBLE);
                }
                // Reaching the top during a switch starts the pending animation. The first row is
                // hidden so the outgoing host overlay, placed at the row's position, takes its
                // place.
                if (scrollOffset == 0 && switching) {
                    if (scrollOffset <= currentHostItem.getCard().getHeight()) {
                        firstChildView = MeetingMemberList.this.recyclerView.getChildAt(0);
                        if (firstChildView != null) {
                            firstChildView.setAlpha(0);
                        }

                        currentHostItem.getCard().setVisibility(View.VISIBLE);
                        currentHostItem.getCard().setTranslationY(-scrollOffset);
                    }
                    createSwitchAnimator(fromMember, toMember).start();
                }

                // Outside a switch, keeps the outgoing host overlay hidden if scrolling ever shows
                // it.
                if (!switching && currentHostItem.getCard().getVisibility() != View.INVISIBLE) {
                    currentHostItem.getCard().setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public interface OnHostChangeCompletedListener {
        void onHostChangeCompleted();
    }

    /**
     * The adapter starts with a null list, so nothing shows until setMembers. The overlays are
     * added after the inflated layout, so they draw above the RecyclerView.
     */
    private void inflateViews(Context context) {
        container = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.meeting_member_list, MeetingMemberList.this, true);
        recyclerView = container.findViewById(R.id.recyclerView);

        hostSwitchHint = container.findViewById(R.id.tvHostSwitchHint);
        layoutManager = new ScrollLinearLayoutManager(getContext());
        layoutManager.setScrollSpeed(scrollSpeed);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new MeetingListAdapter(container, null));

        adapter.setOnHostIconChangeAnimListener(this);

        currentHostItem = new MeetingMemberItem(MeetingMemberList.this);
        nextHostItem = new MeetingMemberItem(MeetingMemberList.this);
    }


    private void beginHostSwitch(MeetingListAdapter.MeetingViewHolder holder, MeetingMemberDisplay from, MeetingMemberDisplay to) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // 记录待移动子项的上边距
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
                holder.itemView.getLayoutParams();

        // Example: list height 600, row top 200, margin 8 gives maxDiveOffset 408.
        itemTopMargin = layoutParams.topMargin;
        itemTop = holder.itemView.getTop();

        maxDiveOffset = recyclerView.getHeight() - holder.itemView.getTop() + itemTopMargin;
        // The real row is hidden while its overlay copy stands in its place.
        draggedItemView.setVisibility(View.INVISIBLE);
        // 这里需要将位置调整的跟待移动的子项一模一样
        nextHostItem.getCard().setTranslationY(itemTop - itemTopMargin);
        currentHostItem.getCard().setCardElevation(hostElevation);
        nextHostItem.getCard().setCardElevation(floatingElevation);
        nextHostItem.getCard().setVisibility(View.VISIBLE);
        currentHostItem.getCard().setVisibility(View.VISIBLE);

        // recyclerView滚动到顶部
        if (scrollOffset == 0) {
            playSwitchAnimation(holder, from, to);
        } else {
            scrollToTop(holder, from, to);
        }
    }

    private void scrollToTop(MeetingListAdapter.MeetingViewHolder holder, MeetingMemberDisplay from, MeetingMemberDisplay to) {
        // Only starts the scroll; the animation is started later by the scroll listener.
        recyclerView.smoothScrollToPosition(0);
    }

    private void playSwitchAnimation(MeetingListAdapter.MeetingViewHolder holder, MeetingMemberDisplay from, MeetingMemberDisplay to) {
        createSwitchAnimator(from, to).start();
    }

    @Override
    public void onSwitchAnimStart() {
        switching = true;
    }

    @Override
    public void onHostIconChanged(MeetingListAdapter.MeetingViewHolder holder, MeetingMemberDisplay from, MeetingMemberDisplay to) {

        // Recorded before any scroll to the top, so the dive target reflects where the tapped row
        // was.
        startScrollOffset = scrollOffset;
        draggedItemView = holder.itemView;
        this.fromMember = from;
        this.toMember = to;
        // The overlays get copies with the flags set for the pre-swap look; the real entries stay
        // unchanged until the animation ends.
        currentHostDisplay = from.copy();
        currentHostDisplay.isHost = true;
        nextHostDisplay = to.copy();
        nextHostDisplay.isHost = false;
        currentHostItem.bind(currentHostDisplay);
        nextHostItem.bind(nextHostDisplay);
        beginHostSwitch(holder, from, to);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While switching, returns true without passing the event to children, so the list and its
        // icons ignore touches.
        return switching || super.dispatchTouchEvent(ev);
    }

    public int getItemHeightWithMargin() {
        if (currentHostItem == null) {
            return 0;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                currentHostItem.getCard().getLayoutParams();
        // Before layout the card height is 0, so only the margins are counted.
        return params.topMargin + params.bottomMargin + currentHostItem.getCard().getHeight();
    }

    public Animator createSwitchAnimator(MeetingMemberDisplay from, MeetingMemberDisplay to) {
        // Hides the first visible row, which the outgoing host overlay covers during the
        // animation.
        recyclerView.getChildAt(0).setAlpha(0f);
        // 组装动画
        switchAnimSet = new AnimatorSet();
        switchAnimSet.setDuration(ANIMATION_DURATION);
        switchAnimSet.playTogether(getPreHostItemDiveAnim(), getNextHostItemFloatAnim());
        switchAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the incoming card had its elevation raised; the outgoing card keeps
                // hostElevation, which is set again on each switch.
                nextHostItem.restoreElevation();

                // 1.交换成员数据
                from.isHost = false;
                to.isHost = true;
                // Trace: from.isHost becomes false and to.isHost true, then the contents swap. The
                // first slot now holds the new host with isHost true, and the tapped slot holds
                // the old host with isHost false.
                adapter.swapMembers(from, to);
                recyclerView.getAdapter().notifyDataSetChanged();

                draggedItemView.setVisibility(View.VISIBLE);
                if (recyclerView.getChildAt(0) != null) {
                    recyclerView.getChildAt(0).setAlpha(1f);
                }

                // 重置动画View属性
                nextHostItem.getCard().setVisibility(View.INVISIBLE);
                currentHostItem.getCard().setVisibility(View.INVISIBLE);
                currentHostItem.getCard().setTranslationY(0);
                nextHostItem.getCard().setTranslationY(0);
                recyclerView.setEnabled(true);
                if (changeCompletedListener != null) {
                    changeCompletedListener.onHostChangeCompleted();
                }
                // Cleared last, after the completion callback, so touches stay blocked until
                // cleanup has finished.
                switching = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return switchAnimSet;
    }

    public void setOnHostChangeCompletedListener(OnHostChangeCompletedListener l) {
        changeCompletedListener = l;
    }

    public void setOnMeetingHostControlClickListener(@NonNull MeetingListAdapter.OnMeetingHostControlClickListener listener) {
        if (adapter != null) adapter.setOnMeetingHostControlClickListener(listener);
    }

    public void setMembers(@NonNull List<MeetingMemberDisplay> members) {
        // An empty list is ignored by the adapter, so the current rows stay.
        adapter.replaceMembers(members);
    }

}
