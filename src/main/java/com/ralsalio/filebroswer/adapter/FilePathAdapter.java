/*
 * Breadcrumb adapter for the current path: each entry of pathParts becomes one item, all but the
 * last followed by ">" in a lighter color and the last in a darker color with no separator. A tap
 * on any item reports its index through OnPathClickListener. For {"root", "docs"} the row reads
 * "root>" then "docs".
 */
package com.ralsalio.filebroswer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vpanel.filebrowser.R;

public class FilePathAdapter extends RecyclerView.Adapter<FilePathAdapter.ViewHolder> {

    /**
     * Must be non-null; getItemCount reads its length directly.
     */
    private String[] pathParts;

    private OnPathClickListener clickListener;

    private Context context;

    public FilePathAdapter(String[] pathParts) {
        this.pathParts = pathParts;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        RelativeLayout itemLayout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.path_item, parent, false);
        return new ViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The last index is the current folder, so it gets no separator.
        if (position == pathParts.length - 1) {
            holder.pathView.setText(pathParts[position]);
            holder.pathView.setTextColor(context.getResources().getColor(R.color.color_303336));
        } else {
            holder.pathView.setText(pathParts[position] + ">");
            holder.pathView.setTextColor(context.getResources().getColor(R.color.color_767b7f));
        }
        // The listener is attached at bind time, so one set later reaches only rows bound
        // afterwards; a recycled holder bound with no listener keeps whatever click handler it
        // had.
        if (clickListener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the index within pathParts, so the caller rebuilds the path from its
                    // first pos + 1 parts.
                    clickListener.onPathClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return pathParts.length;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        TextView pathView;

        public ViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view;
            pathView = view.findViewById(R.id.tv_path_part);
        }
    }

    public void setPathParts(String[] pathParts) {
        this.pathParts = pathParts;
        notifyDataSetChanged();
    }

    public void setOnPathClickListener(OnPathClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnPathClickListener {
        void onPathClick(int pos);
    }
}
