package com.drarerex.ralsalio.meetingV2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.db.HistoryMeetingId;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows each stored meeting id as a single text row and reports row taps
 * to one OnMemberListClickListener. The adapter owns its item list; the constructor and
 * replaceItems copy incoming lists into it rather than keeping them.
 */
public class HistoryMeetingIdAdapter extends RecyclerView.Adapter<HistoryMeetingIdAdapter.MeetingIdListViewHolder> {
    private List<HistoryMeetingId> items = new ArrayList<>();
    private OnMemberListClickListener listener;

    public OnMemberListClickListener getListener() {
        return listener;
    }

    @Override
    public void onBindViewHolder(@NonNull MeetingIdListViewHolder holder, int position) {
        // The position is captured at bind time and passed to the listener with the id. The
        // listener must be set before any row is tapped, since it is called without a check.
        final HistoryMeetingId item = this.items.get(position);
        holder.textView.setText(item.getMeetingId());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item.getMeetingId(), position);
            }
        });
    }

    public HistoryMeetingIdAdapter(List<HistoryMeetingId> itemList) {

        // A null list gives an empty adapter. Otherwise the entries are copied, so later changes
        // to the caller's list are not seen.
        List<HistoryMeetingId> targetList = itemList == null ? new ArrayList<>() : new ArrayList<>(itemList);
        this.items.clear();
        items.addAll(targetList);

    }

    @NonNull
    @Override
    public MeetingIdListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.layout_history_meeting_id_adapter, parent, false);
        return new MeetingIdListViewHolder(v);
    }


    public void replaceItems(List<HistoryMeetingId> items) {
        // Null is ignored and leaves the current rows; an empty list clears them.
        if (null == items) {
            return;
        }
        List<HistoryMeetingId> targetList = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(targetList);
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }


    public class MeetingIdListViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public MeetingIdListViewHolder(@NonNull View itemView) {
            super(itemView);
            // The root of the inflated row layout must be a TextView, or this cast throws
            // ClassCastException.
            textView = (TextView) itemView;
        }
    }

    public void setListener(OnMemberListClickListener listener) {
        this.listener = listener;
    }


    public interface OnMemberListClickListener {
        void onItemClick(String value, int position);
    }


    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }


}
