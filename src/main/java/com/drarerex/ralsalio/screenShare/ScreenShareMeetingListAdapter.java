package com.drarerex.ralsalio.screenShare;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.video.custom.VideoItemView;
import com.drarerex.ralsalio_phone.utils.LogUtil;
import com.lorrito.datalayer.potocol.meetingProtocol.SessionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 会议列表view 适配器
 */
public class ScreenShareMeetingListAdapter extends RecyclerView.Adapter<ScreenShareMeetingListAdapter.MeetingListViewHolder>
{

    public static class MeetingListViewHolder extends RecyclerView.ViewHolder{

        private VideoItemView videoItemView;

        public MeetingListViewHolder(View itemView) {
            super(itemView);
            videoItemView = itemView.findViewById(R.id.video_item_view);
        }
    }

    private List<SessionData> sessionList;//会议列表

    /**
     * Keyed by adapter position and filled on each bind. Entries are never removed, so a map can
     * hold holders for positions past the current list size.
     */
    private Map<Integer,MeetingListViewHolder> holderMap = new ArrayMap<>();

    /**
     * A null list becomes an empty one. A non-null list is kept as given, and updateSessions later
     * clears and refills it.
     */
    public ScreenShareMeetingListAdapter(List<SessionData> sessionList) {
        if(sessionList == null) {
            this.sessionList = new ArrayList<>();
        } else {
            this.sessionList = sessionList;
        }

    }

    /**
     * 更新session列表 更新recyclerView数据
     * @param sessionList
     */
    public void updateSessions(List<SessionData> sessionList) {
        // Read before clear, so the new count can be compared with the old one.
        int oldSize = getItemCount();
        // Copied before clear, so a caller passing the adapter's own list does not lose its entries.
        sessionList = sessionList == null ? null : new ArrayList<>(sessionList);
        this.sessionList.clear();
        if(sessionList == null || sessionList.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        // The entries are added into the adapter's own list, so later changes to the caller's list
        // do not reach it.
        this.sessionList.addAll(sessionList);
        // When the count is unchanged, there is no full rebind. Each recorded holder still shown at
        // a position takes the session now at that position, and a holder with no position re-sets
        // the stream it already had. Any change in count triggers a full rebind.
        if(oldSize == getItemCount()) {

            for (MeetingListViewHolder holder: holderMap.values()) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onBindViewHolder(holder, position);
                } else {
                    holder.videoItemView.setStream(holder.videoItemView.getStreamId(),false);
                }
            }

        } else {
            notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(MeetingListViewHolder holder, int position) {
        // 绑定数据到recyclerView
        SessionData data = sessionList.get(position);
        if(data == null)
        {
            return;
        }
        // Stream IDs are compared and stored in lower case, so IDs differing only in case map to
        // the same stream.
        String oldStreamId = holder.videoItemView.getmStreamId().toLowerCase();
        String newStreamId = data.sessionId.toLowerCase();
        LogUtil.error("pj--screenShareAdapter:nowStreamId="+newStreamId+"position="+position);

        holderMap.put(position,holder);

        TextUtils.equals(oldStreamId,data.sessionId);
        holder.videoItemView.setmStreamId(newStreamId);
        holder.videoItemView.setStream(newStreamId,false);
    }

    @Override
    public MeetingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemContainer = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen_share_meeting_item_view, parent, false);
        return new MeetingListViewHolder(itemContainer);
    }

    @Override
    public int getItemCount() {
        return sessionList == null ? 0 : sessionList.size();
    }
}
