/*
 * Shows one page of the file-choose menu as icon-and-label cells built from item beans, and each
 * cell's click reports the item's id to a listener handed in by the pager adapter. setItems
 * replaces the whole list and redraws it. bind picks each icon from the item's flags and the
 * current meeting state, so the icons only change when the cells are bound again.
 */
package com.drarerex.ralsalio.filemgt;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.bean.FileChooseViewPagerItemBean;
import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio.utility.MeetingSessionManager;

import java.util.ArrayList;

public class FileChooseRvAdapter extends RecyclerView.Adapter  {

    private ArrayList<FileChooseViewPagerItemBean> items;

    private FileChooseVpAdapter.OnPagerInnerItemClickedListener itemClickListener;

    /**
     * Keeps its own list and copies the given elements into it, so later changes to the caller's
     * list are not seen until the next call; a null argument fails inside addAll.
     */
    public void setItems(ArrayList<FileChooseViewPagerItemBean> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    void setItemClickListener(FileChooseVpAdapter.OnPagerInnerItemClickedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Zero until setItems is first called.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((InnerItemViewHolder)holder).bind(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InnerItemViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_file_choose_inner_item, parent, false)
                );
    }

    private class InnerItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView text;
        private View clickView;

        InnerItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_img);
            text = itemView.findViewById(R.id.item_tv);
            clickView = itemView.findViewById(R.id.item_click_view);
        }

        /**
         * 绑定点击事件
         * @param itemId     点击项的Id
         * @param view
         * @param isUnclickable   是否禁用点击
         */
        private void bindClick(final int itemId, View view, boolean isUnclickable) {
            // The click view takes the item id as its view id, but the listener reports the
            // captured itemId, not the id read back from the view.
            view.setId(itemId);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(itemId);
                }
            });
        }

        void bind(int position) {
            FileChooseViewPagerItemBean itemBean = items.get(position);
            // The out-of-meeting case is checked first, so a flagged item shows its disabled icon
            // when no meeting is active even if it is also a checkbox; otherwise checkbox items
            // show the pressed or unpressed icon by their checked state, and the rest use their
            // selector.
            boolean isUnclickableOutofMeeting = !MeetingSessionManager.getInstance().isInMeeting()
                    && itemBean.isUnclickableOutofMeeting();
            if (isUnclickableOutofMeeting) {
                icon.setImageResource(itemBean.getUnclickableOutofMeetingResource());
            } else if (itemBean.isCheckbox()){
                icon.setImageResource(itemBean.isChecked() ? itemBean.getCheckboxPressedResource() : itemBean.getCheckboxUnpressedResource());
            } else {
                icon.setImageResource(itemBean.getSelector());
            }
            text.setText(itemBean.getText());
            // Each bind replaces the earlier listener, so a recycled holder reports only the id of
            // the item it now shows.
            bindClick(itemBean.getId(), clickView, isUnclickableOutofMeeting);
        }
    }
}
