/*
 * Shows a list of meetings, with theme, conflict marker, cross-day suffix, meeting id and an
 * "HH:mm ~ HH:mm" time span in each row. The join button's text, colour and enabled state follow
 * each meeting's canJoin flag and state. Pressing join routes by the length of the meeting id,
 * either to the VIP join call or to the regular one. A tap on the row passes sysId and createBy,
 * joined by a space, to the optional item callback. The context used for the loading indicator is
 * captured the first time a holder is created.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.FragmentGlobal;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.network.VPanelLoginSession;
import com.drarerex.ralsalio.network.bean.MeetingListResult;
import com.drarerex.ralsalio.network.parameters.JoinMeetingParameter;
import com.drarerex.ralsalio.network.parameters.JoinVIPMeetingParameter;
import com.drarerex.ralsalio.v3.utils.InviteMeetingUtilV3;
import com.drarerex.ralsalio_phone.utils.LoadingUtil;
import com.drarerex.ralsalio_phone.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 会议列表adapter的实现类.
 */

public class MeetingListAdapter extends RecyclerView.Adapter<MeetingListAdapter.MeetingListViewHolder> {

    /**
     * Parses the full start and end strings sent by the server. SimpleDateFormat is not
     * thread-safe, but this one is used only while binding, which RecyclerView does on the main
     * thread.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private List<MeetingListResult.ResultBean.MeetingListBean> meetings;
    /**
     * Stays null until onCreateViewHolder runs. joinMeeting needs it to show the loading
     * indicator.
     */
    private Context context;

    /**
     * Receives a string such as "12 u1" for sysId 12 and createBy "u1", not the meeting id.
     */
    public interface OnMeetingListItemClickCallback {
        void onItemClick(String meetingId);
    }

    private OnMeetingListItemClickCallback itemClickCallback;

    public void setItemClickCallback(OnMeetingListItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * 加入会议
     */
    private void joinMeeting(String meetingId, String meetingPassWord) {
        LoadingUtil.showLoading(context);
        // Six-character ids take the VIP join, which carries the meeting password, the nickname as
        // display name, the fixed name "vpanelMeeting" and version "V2", with audio and video off.
        if (meetingId.length() == 6) {
            JoinVIPMeetingParameter joinMeetingParameter = new JoinVIPMeetingParameter();
            joinMeetingParameter.setMeetingId(meetingId);
            joinMeetingParameter.setPassword(meetingPassWord);
            joinMeetingParameter.setAudioOn(false);
            joinMeetingParameter.setVideoOn(false);
            joinMeetingParameter.setVersion("V2");
            joinMeetingParameter.setDisplayName(VPanelLoginSession.getNickName());
            joinMeetingParameter.setName("vpanelMeeting");
            InviteMeetingUtilV3.joinVipMeeting(FragmentGlobal.appContext, joinMeetingParameter, new InviteMeetingUtilV3.OnInviteJoinMeetingCallback() {
                @Override
                public void onStart() {
                    LoadingUtil.dismissLoading();
                }

                @Override
                public void onSuccess() {
                    LoadingUtil.dismissLoading();
                    Intent intent = new Intent("ralsalio_en_phone.drarerex.com.board_activity");
                    // The activity is started from the application context, which is not an
                    // Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FragmentGlobal.appContext.startActivity(intent);
                }

                @Override
                public void onFailure(String string) {
                    LoadingUtil.dismissLoading();
                    ToastUtil.showToast(FragmentGlobal.appContext, string);
                }
            });
        } else if (meetingId.length() == 4) {

            // Four-character ids take the regular join with an empty password. On success this
            // path only dismisses the loading indicator and opens no screen.
            JoinMeetingParameter joinMeetingParameter = new JoinMeetingParameter();
            joinMeetingParameter.setMeetingId(meetingId);
            joinMeetingParameter.setVideoOn(false);
            joinMeetingParameter.setAudioOn(false);
            joinMeetingParameter.setName(VPanelLoginSession.getNickName());
            joinMeetingParameter.setDisplayName("V2");
            joinMeetingParameter.setPassword("");

            InviteMeetingUtilV3.joinMeeting(FragmentGlobal.appContext, joinMeetingParameter, new InviteMeetingUtilV3.OnInviteJoinMeetingCallback() {
                @Override
                public void onStart() {
                    LoadingUtil.dismissLoading();
                }

                @Override
                public void onSuccess() {
                    LoadingUtil.dismissLoading();
                }

                @Override
                public void onFailure(String string) {
                    LoadingUtil.dismissLoading();
                    ToastUtil.showToast(FragmentGlobal.appContext, string);
                }
            });

        }
    }


    @Override
    public void onBindViewHolder(final MeetingListViewHolder holder, int position) {
        final MeetingListResult.ResultBean.MeetingListBean meeting = meetings.get(position);
        holder.themeView.setText(meeting.getTheme());
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the meeting
        // conflicts.
        holder.conflictView.setVisibility(meeting.isConflict() ? View.VISIBLE : View.INVISIBLE);
        // A crossDay of 0 shows nothing and a crossDay of 1 shows "+1".
        holder.addOneView.setText(meeting.getCrossDay() == 0 ? "" : "+" + meeting.getCrossDay());
        holder.meetingIdView.setText(meeting.getMeetingId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickCallback != null)
                    itemClickCallback.onItemClick(meeting.getSysId() + " " + meeting.getCreateBy());
            }
        });

        // 处理date
        try {
            // A start whose time part is 09:00:00 and an end whose time part is 10:30:00 show as
            // "09:00 ~ 10:30". On a ParseException the time text is left unchanged.
            Date startTime_date = dateTimeFormat.parse(meeting.getStartTime());
            Date endTime_date = dateTimeFormat.parse(meeting.getEndTime());
            String startTimeStr = timeFormat.format(startTime_date);
            String endTimeStr = timeFormat.format(endTime_date);
            holder.meetingTimeView.setText(startTimeStr + " ~ " + endTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //处理 加入会议 这个view
        if (meeting.isCanJoin()) {
            holder.joinView.setEnabled(true);
            holder.joinView.setText(FragmentGlobal.appContext.getString(R.string.meeting_list_join));
            holder.joinView.setTextColor(Color.parseColor("#ff871d"));
        } else if (meeting.getState() == 0) {
            holder.joinView.setEnabled(false);
            holder.joinView.setText(FragmentGlobal.appContext.getString(R.string.meeting_list_no_start));
            holder.joinView.setTextColor(Color.parseColor("#303336"));
        } else {
            holder.joinView.setEnabled(false);
            holder.joinView.setText("");
            holder.joinView.setTextColor(Color.parseColor("#303336"));
        }

        // A disabled view does not deliver clicks, so this listener only runs for meetings whose
        // canJoin flag is set.
        holder.joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinMeeting(meeting.getMeetingId(), meeting.getPassword());
            }
        });
    }


    @Override
    public MeetingListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context is saved here so that joinMeeting can show its loading dialog
        // later.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.meeting_list_item, viewGroup, false);
        return new MeetingListViewHolder(view);
    }

    /**
     * 更新已经加载出来的数据,一次性加载全部的数据.
     *
     * @param meetings 更新的数据
     */
    public void setMeetings(List<MeetingListResult.ResultBean.MeetingListBean> meetings) {
        // The whole list is replaced by reference and all rows are redrawn.
        this.meetings = meetings;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return meetings == null ? 0 : meetings.size();
    }

    /**
     * Looks up the six text views of a meeting row once per inflated view.
     */
    class MeetingListViewHolder extends RecyclerView.ViewHolder {
        private TextView themeView;
        private TextView conflictView;
        private TextView meetingIdView;
        private TextView meetingTimeView;
        private TextView joinView;
        private TextView addOneView;

        public MeetingListViewHolder(View itemView) {
            super(itemView);
            themeView = (TextView) itemView.findViewById(R.id.tv_theme);
            conflictView = (TextView) itemView.findViewById(R.id.tv_conflict);
            meetingIdView = (TextView) itemView.findViewById(R.id.tv_meeting_id);
            meetingTimeView = (TextView) itemView.findViewById(R.id.tv_meeting_time);
            joinView = (TextView) itemView.findViewById(R.id.tv_join);
            addOneView = (TextView) itemView.findViewById(R.id.tv_add_one);
        }
    }
}
