/*
 * Inflates one member card, adds it hidden to the given FrameLayout, and keeps its views so the
 * card can stand in for a list row while MeetingMemberList animates a host change. bind sets the
 * host icon progress, the mute and remove icons and the name from a MeetingMemberDisplay, and
 * restoreElevation returns the card to the elevation it had when inflated.
 */
package com.obsavel.meetmenu.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.drarerex.ralsalio.meetingmenu.MeetingMemberDisplay;
import com.obsavel.meetmenu.R;

public class MeetingMemberItem {
    private CardView card;
    private final TextView nameView;
    private final LottieAnimationView hostIcon;
    private final ImageView muteView;
    private final ImageView removeView;
    /**
     * Read right after inflation, before anyone changes it, so restoreElevation goes back to the
     * layout's own value.
     */
    private final float elevation;
    private FrameLayout parent;

    public MeetingMemberItem(FrameLayout parent) {
        this.parent = parent;
        // Inflating against the parent gives the card FrameLayout params; attaching comes after it
        // is made invisible, so it never flashes.
        card = (CardView) LayoutInflater.from(this.parent.getContext()).inflate(R.layout.meeting_member_item, this.parent, false);
        elevation = card.getCardElevation();
        nameView = card.findViewById(R.id.tv_member_name);
        hostIcon = card.findViewById(R.id.lav_admin_icon);
        muteView = card.findViewById(R.id.iv_member_mute);
        removeView = card.findViewById(R.id.iv_member_remove);

        card.setVisibility(View.INVISIBLE);
        this.parent.addView(card);
    }

    public CardView getCard() {
        return card;
    }

    public void restoreElevation() {
        card.setCardElevation(elevation);
    }

    public void bind(@NonNull MeetingMemberDisplay member) {
        // A host gets progress 0.3 and no remove icon; anyone else gets progress 0.0 with remove
        // shown.
        if (member.isHost) {
            hostIcon.setProgress(0.3f);
            removeView.setVisibility(View.INVISIBLE);
        } else {
            hostIcon.setProgress(0.0f);
            removeView.setVisibility(View.VISIBLE);
        }
        if (member.callOn) {
            if (!member.muteOn) {
                muteView.setImageResource(R.drawable.meeting_menu_mute_on);
            } else {
                muteView.setImageResource(R.drawable.meeting_menu_mute_off);
            }
            // On a call, the host's mute icon stays hidden and everyone else's is shown.
            if (member.isHost) {
                muteView.setVisibility(View.INVISIBLE);
            } else {
                muteView.setVisibility(View.VISIBLE);
            }
        } else {
            muteView.setVisibility(View.INVISIBLE);
        }
        nameView.setText(member.title);

    }
}
