/*
 * Binds a list of MeetingMemberDisplay entries into member cards and turns taps on each card's
 * icons into callbacks. The host controls (admin icon, remove, mute) respond only when the local
 * session's role equals 3. That check is recomputed on every bind and stored in one shared field.
 * Tapping a non-host admin icon plays its Lottie animation. When the animation ends, the adapter
 * reports the first list entry and the tapped entry to OnHostIconChangeAnimListener, then calls
 * dispatchHostControlClick. Remove and mute taps change the shared members list directly and then
 * notify RecyclerView. The fields activeIcon, animating and targetMember carry state between binds
 * and animation callbacks.
 */
package com.obsavel.meetmenu.ui.adapter;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.jakewharton.rxbinding2.view.RxView;
import com.drarerex.ralsalio.meetingmenu.MeetingMemberDisplay;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.obsavel.meetmenu.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.MeetingViewHolder> {
    /**
     * Held by reference and may be null until replaceMembers fills it; removal and replaceMembers
     * change this same list object.
     */
    List<MeetingMemberDisplay> members;
    private FrameLayout parentLayout;
    private Context context;
    /**
     * Shared by every row: each bind overwrites it, and the click filters read it when a tap
     * happens, not when the row was bound.
     */
    private boolean isHost;
    private OnMeetingHostControlClickListener listener;
    OnHostIconChangeAnimListener hostIconListener;

    /**
     * Swaps the contents of the two objects rather than their list positions, so each list slot
     * keeps its object but takes the other's data; the copy keeps first's old values for second.
     */
    public void swapMembers(MeetingMemberDisplay first, MeetingMemberDisplay second) {
        MeetingMemberDisplay temp = first.copy();
        first.copyFrom(second);
        second.copyFrom(temp);
    }

    public interface OnMeetingHostControlClickListener {
        void onMuteToggled(View view, String userId, boolean toState);

        void onMemberRemoved(View view, String userId);

        void onHostAssigned(View view, String userId, String title);
    }

    public void setOnHostIconChangeAnimListener(OnHostIconChangeAnimListener listener) {
        this.hostIconListener = listener;
    }

    public void setOnMeetingHostControlClickListener(OnMeetingHostControlClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the local session's role to 1 before the listener hears of the new host, so anything
     * the listener reads already sees the changed role.
     */
    final void dispatchHostControlClick(LottieAnimationView alv, int adapterPosition, String userId, String title) {
        MeetingSessionManager.getInstance().getSelfSession().role = 1;
        if (listener != null) {
            listener.onHostAssigned(alv, userId, title);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as passed by MeetingMemberList at creation, counts as zero rows.
        return members == null ? 0 : members.size();
    }

    /**
     * Rebuilt on each bind and used only to make the bold host name.
     */
    private StringBuilder htmlBuilder;
    /**
     * Set when an admin icon is tapped and read when that icon's animation ends, so the member
     * reported is the one tapped.
     */
    MeetingMemberDisplay targetMember;
    /**
     * The admin icon of the row most recently bound as host; taps on it are ignored.
     */
    LottieAnimationView activeIcon;
    /**
     * True from the start of a switch animation to its end or cancel; while set, taps on other
     * admin icons are ignored.
     */
    boolean animating;

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(MeetingViewHolder holder, int position) {
        final MeetingMemberDisplay display = members.get(position);
        // Defaults to false when there is no self session, which hides the admin and remove icons.
        isHost = false;
        if (MeetingSessionManager.getInstance().getSelfSession() != null) {
            isHost = MeetingSessionManager.getInstance().getSelfSession().role == 3;
        }
        if (isHost) {
            holder.adminIcon.setVisibility(View.VISIBLE);
            holder.removeView.setVisibility(View.VISIBLE);
        } else {
            holder.adminIcon.setVisibility(View.INVISIBLE);
            holder.removeView.setVisibility(View.INVISIBLE);
        }
        htmlBuilder = new StringBuilder();
        // A host row shows a bold name, its icon at progress 0, and hides mute and remove even for
        // a host viewer.
        if (display.isHost) {
            htmlBuilder.append("<b>").append(display.title).append("</b>");
            holder.adminIcon.setVisibility(View.VISIBLE);
            holder.adminIcon.setProgress(0.0f);
            activeIcon = holder.adminIcon;
            holder.nameView.setText(Html.fromHtml(htmlBuilder.toString()));
            holder.muteView.setVisibility(View.INVISIBLE);
            holder.removeView.setVisibility(View.INVISIBLE);
        } else {
            // A recycled holder that last showed the host no longer does, so it must stop counting
            // as the active icon.
            if (activeIcon == holder.adminIcon) {
                activeIcon = null;
            }
            holder.adminIcon.setProgress(0.3f);
            holder.nameView.setText(display.title);
        }
        // This runs after the host branch, so a host row with callOn true shows its mute icon
        // again.
        if (display.callOn) {
            if (!display.muteOn) {
                holder.muteView.setImageResource(R.drawable.meeting_menu_mic_on);
            } else {
                holder.muteView.setImageResource(R.drawable.meeting_menu_mic_off);
            }
            holder.muteView.setVisibility(View.VISIBLE);
        } else {
            holder.muteView.setVisibility(View.INVISIBLE);
        }

        // The filter reads the shared isHost field, so taps pass or fail on the most recent bind's
        // role check.
        RxView.clicks(holder.adminIcon).filter(new Predicate<Object>() {
            @Override
            public boolean test(@NonNull Object o) throws Exception {
                return isHost;
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Ignores taps on the current host's icon and any tap while a switch
                        // animation is running.
                        if (holder.adminIcon != activeIcon && !animating) {
                            // Clears listeners left by earlier taps on this recycled view, so one
                            // animation end reports the change once.
                            holder.adminIcon.removeAllAnimatorListeners();

                            holder.adminIcon.addAnimatorListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    if (holder.adminIcon != activeIcon) {
                                        animating = true;
                                    }
                                    if (hostIconListener != null) {
                                        hostIconListener.onSwitchAnimStart();
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (holder.adminIcon != activeIcon) {
                                        if (hostIconListener != null) {
                                            // The first list entry is passed as the outgoing host
                                            // and the tapped entry as the incoming one.
                                            hostIconListener.onHostIconChanged(holder, MeetingListAdapter.this.members.get(0), targetMember);
                                        }
                                        // Runs only if this icon did not become the active icon
                                        // during the animation, for example through a rebind.
                                        dispatchHostControlClick(holder.adminIcon, holder.getAdapterPosition(), targetMember.userId, targetMember.title);
                                    }
                                    animating = false;
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                    animating = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

                            // Taken after the listener is attached but before the animation plays,
                            // so it is set by the time onAnimationEnd reads it.
                            targetMember = members.get(holder.getAdapterPosition());
                            if (holder.adminIcon.getProgress() == 0) {
                                holder.adminIcon.playAnimation();

                            } else {
                                holder.adminIcon.playAnimation();

                            }
                            if (activeIcon == null) {

                            } else {

                                holder.adminIcon.playAnimation();
                            }
                        }
                    }
                });


        Observable<Object> removeClick = RxView.clicks(holder.removeView).filter(new Predicate<Object>() {
            @Override
            public boolean test(@NonNull Object o) throws Exception {
                return isHost;
            }
        });
        // Only the first tap in each 300 ms window passes, so a quick double tap does not remove
        // two rows.
        removeClick.throttleFirst(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The position is read at tap time because earlier removals shift the rows after
                // it.
                int removeIndex = holder.getAdapterPosition();

                String userId = members.get(removeIndex).userId;
                // The list entry is removed before notifyItemRemoved so RecyclerView's count
                // matches the data; the userId is saved first for the listener.
                members.remove(removeIndex);

                notifyItemRemoved(removeIndex);
                if (listener != null) {
                    listener.onMemberRemoved(holder.removeView, userId);
                }
            }
        });


        Observable<Object> muteClick = RxView.clicks(holder.muteView).filter(new Predicate<Object>() {
            @Override
            public boolean test(@NonNull Object o) throws Exception {
                return isHost;
            }
        });
        // Throttled like remove: one toggle per 300 ms window, so a double tap cannot flip the
        // state twice.
        muteClick.throttleFirst(300L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The listener gets the opposite of the current state. The local flag is then set
                // to that state, and all rows are rebound.
                MeetingMemberDisplay d = members.get(holder.getAdapterPosition());

                if (listener != null) {
                    listener.onMuteToggled(holder.muteView, d.userId, !d.muteOn);
                }
                d.muteOn = !d.muteOn;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parentLayout without attaching to it, and stores the parent's context
        // in the context field.
        CardView cardView = (CardView) LayoutInflater.from(context = parent.getContext()).inflate(R.layout.meeting_member_item, parentLayout, false);
        LottieAnimationView ab = cardView.findViewById(R.id.lav_admin_icon);
        ab.setScale(0.5f);
        return new MeetingViewHolder(cardView);
    }

    public static class MeetingViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        LottieAnimationView adminIcon;
        private ImageView muteView;
        private ImageView removeView;

        public MeetingViewHolder(CardView view) {
            super(view);

            nameView = view.findViewById(R.id.tv_member_name);
            adminIcon = view.findViewById(R.id.lav_admin_icon);
            muteView = view.findViewById(R.id.iv_member_mute);
            removeView = view.findViewById(R.id.iv_member_remove);
        }
    }


    /**
     * The list may be null; setMembers later fills it through replaceMembers.
     */
    public MeetingListAdapter(FrameLayout parentLayout, List<MeetingMemberDisplay> members) {
        this.members = members;
        this.parentLayout = parentLayout;
    }

    /**
     * An empty list is ignored and the current rows stay. The held list object is reused, not
     * replaced. The passed list is copied before the clear, so passing the list the adapter already
     * holds keeps its rows.
     */
    public void replaceMembers(List<MeetingMemberDisplay> members) {
        if (!members.isEmpty()) {
            members = new ArrayList<>(members);
            if (this.members == null) {
                this.members = new ArrayList<>();
            } else {
                this.members.clear();
            }
            this.members.addAll(members);
            notifyDataSetChanged();
        }
    }

    public void reset() {
    }

    /**
     * onSwitchAnimStart fires when a tapped admin icon starts animating; onHostIconChanged fires
     * at the end with the tapped row's holder, the first list entry and the tapped entry.
     */
    public static interface OnHostIconChangeAnimListener {
        void onSwitchAnimStart();

        void onHostIconChanged(MeetingListAdapter.MeetingViewHolder holder, MeetingMemberDisplay from, MeetingMemberDisplay to);
    }
}
