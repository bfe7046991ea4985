/*
 * Binds each meeting member in the given list to a card row and sends the row's button taps to one
 * listener. onCreateViewHolder inflates a card. onBindViewHolder reads the member at that
 * position, the self session and the screenSharing flag from MeetingSessionManager, then shows,
 * hides, checks or enables the host, remove, mute and call-state buttons. When the self session's
 * role is 3, the viewer gets host and remove controls for other members; otherwise a row only
 * shows who is host and the call state. Taps go back out through onMeetingMemberClick with the row
 * member's userId.
 */
package com.drarerex.ralsalio.meetingmenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.utility.MeetingSessionManager;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.List;

public class MeetingMemberAdapter extends RecyclerView.Adapter<MeetingMemberAdapter.MemberViewHolder> {

    /**
     * Callbacks for row taps; onCallStateChanged is also fired while a row binds, not only on a
     * tap, and each callback carries the row member's userId.
     */
    public interface onMeetingMemberClick {

        void onRemoveMember(String userId);

        void onCallStateChanged(String userId, boolean mute);

        void onSetHost(String userId, String title);

        void onMuteChanged(String userId, boolean mute);

    }

    /**
     * Held as passed, not copied, so a caller that changes this list must notify the adapter
     * before RecyclerView reads it again.
     */
    private List<MeetingMemberDisplay> members;


    /**
     * May be null; every call site checks it, so rows still bind but taps do nothing.
     */
    private onMeetingMemberClick listener;


    public MeetingMemberAdapter(List<MeetingMemberDisplay> members,
                                onMeetingMemberClick listener) {
        this.members = members;
        this.listener = listener;

    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        private CardView card;

        public MemberViewHolder(CardView card) {
            super(card);
            this.card = card;
        }

    }

    /**
     * Views are recycled, so each branch below sets every button's visibility and the title's bold
     * flag again; leaving one out would carry state over from the member last shown in this card.
     * INVISIBLE keeps a button's space in the row while GONE removes it.
     */
    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        FrameLayout cardView = holder.card;


        final TextView title = cardView.findViewById(R.id.memberDisplayTitle);

        final ImageButton setHostBtn = cardView.findViewById(R.id.ibMeetingHost);
        final ImageButton removeBtn = cardView.findViewById(R.id.ibMeetingMemberClose);
        final ToggleButton muteBtn = cardView.findViewById(R.id.ibMeetingMemberMute);
        final ToggleButton callstateButton = cardView.findViewById(R.id.ibMeetingMemberState);
        final MeetingMemberDisplay member = members.get(position);

        title.setText(member.title);
        SessionData session = MeetingSessionManager.getInstance().getSelfSession();
        // Without a self session only the title is bound and the row's buttons are hidden.
        if (session == null) {
            setHostBtn.setVisibility(View.GONE);
            removeBtn.setVisibility(View.GONE);
            muteBtn.setVisibility(View.GONE);
            callstateButton.setVisibility(View.GONE);
            return;
        }
        // Only role 3 gets the admin layout; any other value falls to the branch where the host
        // button is disabled.
        boolean isAdmin = session.role == 3;
        boolean isConferencing = MeetingSessionManager.getInstance().screenSharing;
        if (member.userId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
            // 给自己设置粗体
            title.getPaint().setFakeBoldText(true);
        } else {
            title.getPaint().setFakeBoldText(false);
        }

        // Example: with role 3, viewing another member with screenSharing on and callOn false,
        // remove and host show, and mute stays INVISIBLE but still takes muteOn as its checked
        // state.
        if (isAdmin) {
            setHostBtn.setEnabled(true);

            // The own row never shows remove or mute, and its host button shows the selected
            // drawable.
            if (member.userId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                removeBtn.setVisibility(View.INVISIBLE);
                if (isConferencing) {
                    muteBtn.setVisibility(View.INVISIBLE);
                } else {
                    muteBtn.setVisibility(View.GONE);
                }
                setHostBtn.setVisibility(View.VISIBLE);
                setHostBtn.setBackground(ResourcesCompat.getDrawable(cardView.getResources(), R.drawable.admin_select, null));

            } else {
                removeBtn.setVisibility(View.VISIBLE);
                if (isConferencing) {
                    if (member.callOn) {
                        muteBtn.setVisibility(View.VISIBLE);
                    } else {
                        muteBtn.setVisibility(View.INVISIBLE);
                    }
                    muteBtn.setChecked(member.muteOn);
                } else {
                    muteBtn.setVisibility(View.GONE);
                }

                setHostBtn.setVisibility(View.VISIBLE);
                setHostBtn.setBackground(ResourcesCompat.getDrawable(cardView.getResources(), R.drawable.admin_normal, null));

            }
            callstateButton.setVisibility(View.GONE);

        } else {
            // Outside role 3 the host button only marks which member is host and cannot be tapped.
            setHostBtn.setEnabled(false);
            if (member.isHost) {
                setHostBtn.setVisibility(View.VISIBLE);
                setHostBtn.setBackground(ResourcesCompat.getDrawable(cardView.getResources(), R.drawable.admin_select, null));
            } else {
                setHostBtn.setVisibility(View.INVISIBLE);
            }

            if (isConferencing) {
                if (member.callOn) {
                    callstateButton.setChecked(member.muteOn);
                    callstateButton.setVisibility(View.VISIBLE);
                    // This runs on every bind, so the listener hears the member's muteOn again
                    // each time the row is rebound or scrolled back into view.
                    if (listener != null) {
                        listener.onCallStateChanged(member.userId, member.muteOn);
                    }
                } else {
                    callstateButton.setVisibility(View.INVISIBLE);
                }
                // The own row's call state stays hidden even when callOn is true, although
                // onCallStateChanged above has already fired for it.
                if (member.userId.equalsIgnoreCase(VPanelLoginSession.getUserId())) {
                    callstateButton.setVisibility(View.INVISIBLE);
                }
                // Disabled while sharing, so its click listener below does not fire in that case.
                callstateButton.setEnabled(false);
            } else {
                callstateButton.setVisibility(View.GONE);
            }

            muteBtn.setVisibility(View.GONE);
            removeBtn.setVisibility(View.GONE);
        }


        // Listeners are replaced on each bind and capture this bind's member, so a tap reports the
        // member now shown rather than an earlier one.
        setHostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onSetHost(member.userId, member.title);
                }

            }
        });

        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onRemoveMember(member.userId);
                }

            }
        });

        muteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // A ToggleButton has already flipped its checked state when onClick runs, so
                    // this is the new mute value.
                    listener.onMuteChanged(member.userId, muteBtn.isChecked());
                }

            }
        });

        callstateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    // Reports through onMuteChanged, the same callback as the mute button, not
                    // onCallStateChanged.
                    listener.onMuteChanged(member.userId, callstateButton.isChecked());
                }

            }
        });
    }

    /**
     * The layout's root must be a CardView or the cast fails; attachToRoot is false because
     * RecyclerView adds the view itself.
     */
    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_meeting_member_item, parent, false);
        return new MemberViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

}
