/*
 * RecyclerView adapter for the list view of a folder: each FileData row shows an icon from
 * FileIconUtil in list mode, the name and a formatted creation time, with alternating row
 * backgrounds. Taps go to the OnBrowserListItemClick listener, the same callback
 * BrowserThumbAdapter uses, so either adapter can serve one caller.
 */
package com.ralsalio.filebroswer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.utils.DateUtil;
import com.ralsalio.filebroswer.utils.FileIconUtil;
import com.vpanel.filebrowser.R;

import java.util.List;

public class BrowserListAdapter extends RecyclerView.Adapter<BrowserListAdapter.BrowserViewHolder> {
    private static final String TAG = "BrowserListAdapter";

    private List<FileData> fileDataList;


    private OnBrowserListItemClick itemClickListener;


    @NonNull
    @Override
    public BrowserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item_view, parent, false);
        return new BrowserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BrowserViewHolder holder, int position) {
        final FileData fileData = fileDataList.get(position);
        // Mode 0 asks FileIconUtil for list-sized icons; BrowserThumbAdapter passes 1.
        holder.iconView.setImageResource(FileIconUtil.getFileIcon(fileData.getFileCategory(), fileData.getFileName(),
                0));
        holder.nameView.setText(fileData.getFileName());
        // Overwritten at once by the formatted date on the next line.
        holder.timeView.setText("" + fileData.getFileLocalCreateTime());
        // FileData keeps seconds, so multiplying by 1000 gives milliseconds for formatting: 90
        // seconds becomes 90000 ms.
        holder.timeView.setText(DateUtil.formatDate("yyyy-MM-dd HH:mm", fileData.getFileLocalCreateTime() * 1000L));
        // Even positions use the color resource, odd ones opaque white (0xFFFFFFFF); both branches
        // set a value because holders are recycled between positions.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundResource(R.color.color_fafafa);
        } else {
            holder.itemView.setBackgroundColor(0xFFFFFFFF);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Passes category, id, name, size and path; nothing happens when no listener
                    // has been set.
                    itemClickListener.onItemClick(fileData.getFileCategory(), fileData.getFileId(), fileData.getFileName(), fileData.getFileSize(), fileData.getFilePath());
                }
            }
        });
    }

    public void setOnItemClickListener(OnBrowserListItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public void setFileDataList(List<FileData> fileDataList) {
        // Keeps the caller's list rather than a copy and redraws every row; null shows zero rows.
        this.fileDataList = fileDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return fileDataList == null ? 0 : fileDataList.size();
    }

    public class BrowserViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private TextView timeView;

        public BrowserViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_file_icon);
            nameView = itemView.findViewById(R.id.tv_file_name);
            timeView = itemView.findViewById(R.id.tv_file_timestamp);
        }
    }
}
