/*
 * Lists meeting participants as one text line each, built from the memo name or display name
 * followed by the phone number or email in parentheses. setParticipants stores the list reference
 * and redraws every row.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.v3.bean.AttendMeetingInfoResult;

import java.util.List;

public class AttendMemberListAdapter extends RecyclerView.Adapter<AttendMemberListAdapter.AttendMemberListViewHolder> {
    /**
     * Null until setParticipants is called; getItemCount then reports 0.
     */
    private List<AttendMeetingInfoResult.ResultBean.ParticipantListBean> participants;

    class AttendMemberListViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;

        public AttendMemberListViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * A non-empty memo name overrides the display name. A phone number of 0 counts as none, in
     * which case a non-empty email is appended instead; with neither, the name stands alone.
     * Example: display name "Ann", no memo, phone 5551234 gives "Ann(5551234)". A null bean gives
     * "".
     */
    private String buildDisplayText(AttendMeetingInfoResult.ResultBean.ParticipantListBean bean) {
        String displayName = "";
        if (bean != null) {
            displayName = bean.getDisplayName();
            String memoName = bean.getMemoName();
            if (!TextUtils.isEmpty(memoName)) {
                displayName = memoName;
            }
            long phoneNumber = bean.getPhoneNumber();
            if (phoneNumber == 0) {
                String email = bean.getEmail();
                if(TextUtils.isEmpty(email)){
                    displayName = displayName;
                }else{
                    displayName = String.format("%1$s(%2$s)", displayName, email);
                }
            } else {
                String phoneNumberStr = "" + phoneNumber;
                displayName = String.format("%1$s(%2$s)", displayName, phoneNumberStr);
            }
        }
        return displayName;
    }

    @NonNull
    @Override
    public AttendMemberListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_attend_member_item, parent, false);
        return new AttendMemberListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AttendMemberListViewHolder holder, int position) {
        AttendMeetingInfoResult.ResultBean.ParticipantListBean bean = participants.get(position);
        String memberDisplayName = buildDisplayText(bean);
        String log = "onBindViewHolder: -----> memberDisplayName = " + memberDisplayName;
        // Row text is recomputed on every bind, so changes to a participant bean show once the row
        // is rebound.
        holder.nameView.setText(memberDisplayName);
    }

    public void setParticipants(List<AttendMeetingInfoResult.ResultBean.ParticipantListBean> participants) {
        this.participants = participants;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return participants == null ? 0 : participants.size();
    }
}
