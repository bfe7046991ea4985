/*
 * Lists meeting id strings, one TextView per row. A tapped id is passed to
 * OnVipMeetingIdClickCallback when one is set, and is silently ignored otherwise. setMeetingIds
 * swaps the list and redraws all rows. getItemCount and isEmpty both treat a null list as empty,
 * so the adapter can be attached before any ids arrive.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;

import java.util.List;

public class VipCacheMeetingAdapter extends RecyclerView.Adapter<VipCacheMeetingAdapter.VipCacheMeetingViewHolder> {

  public static interface OnVipMeetingIdClickCallback {
    void onMeetingIdClicked(String _id);
  }

  class VipCacheMeetingViewHolder extends RecyclerView.ViewHolder {

    private TextView idView;

    public VipCacheMeetingViewHolder(View itemView) {
      super(itemView);
      idView = (TextView) itemView.findViewById(R.id.tv_meeting_id);

    }
  }

  private List<String> meetingIds;
  private OnVipMeetingIdClickCallback clickCallback;

  public boolean
  isEmpty() {
    return meetingIds == null || meetingIds.size() == 0;
  }

  @Override
  public void onBindViewHolder(VipCacheMeetingViewHolder holder, final int position) {
    // The id is captured as a final local at bind time, so the listener reports exactly the text
    // shown in that row. Rebinding a reused holder replaces the listener.
    final String id = meetingIds.get(position);
    holder.idView.setText(id);
    holder.idView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (clickCallback != null) {
          clickCallback.onMeetingIdClicked(id);
        }
      }
    });
  }

  @Override
  public VipCacheMeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.vip_meeting_id_cache_item, parent, false);
    return new VipCacheMeetingViewHolder(view);
  }

  public void
  setClickCallback(OnVipMeetingIdClickCallback clickCallback) {
    this.clickCallback = clickCallback;
  }

  public void
  setMeetingIds(List<String> meetingIds) {
    // Keeps the caller's list without copying it. Later edits to that list only show after another
    // notify.
    this.meetingIds = meetingIds;
    notifyDataSetChanged();
  }

  @Override
  public int
  getItemCount() {
    return meetingIds == null ? 0 : meetingIds.size();
  }
}
