/*
 * RecyclerView adapter for the thumbnail grid of a folder: each FileData tile shows an icon from
 * FileIconUtil in thumbnail mode and the file name, without the timestamp or alternating
 * backgrounds of BrowserListAdapter. Taps report the same five fields through
 * OnBrowserListItemClick, so callers can switch between list and grid and keep one listener.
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
import com.ralsalio.filebroswer.utils.FileIconUtil;
import com.vpanel.filebrowser.R;

import java.util.List;

public class BrowserThumbAdapter extends RecyclerView.Adapter<BrowserThumbAdapter.BrowserViewHolder> {
    private static final String TAG = "BrowserThumbAdapter";

    private List<FileData> fileDataList;


    private OnBrowserListItemClick itemClickListener;

    @NonNull
    @Override
    public BrowserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_thumb_item_view, parent, false);
        return new BrowserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BrowserViewHolder holder, int position) {
        final FileData fileData = fileDataList.get(position);
        String log = "onBindViewHolder: fileData = " + fileData.toString();
        // Mode 1 asks FileIconUtil for thumbnail-sized icons; the list adapter passes 0.
        holder.iconView.setImageResource(FileIconUtil.getFileIcon(fileData.getFileCategory(), fileData.getFileName(),
                1));
        holder.nameView.setText(fileData.getFileName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Silently ignored until setOnItemClickListener has been called.
                    itemClickListener.onItemClick(fileData.getFileCategory(), fileData.getFileId(), fileData.getFileName(), fileData.getFileSize(), fileData.getFilePath());
                }
            }
        });


    }

    public void setOnItemClickListener(OnBrowserListItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setFileDataList(List<FileData> fileDataList) {
        String log = "updateFileDataList: ------------> list == null : " + (fileDataList == null);
        if (fileDataList != null) {
            log = "updateFileDataList: lise.size = " + fileDataList.size();
        }
        // Keeps the caller's list itself and redraws every tile; null shows an empty grid.
        this.fileDataList = fileDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so binding is never asked for a row.
        return fileDataList == null ? 0 : fileDataList.size();
    }

    public class BrowserViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public BrowserViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_file_icon);
            nameView = itemView.findViewById(R.id.tv_file_name);
        }
    }
}
