/*
 * Binds a list of image path strings to a RecyclerView. Each path is loaded with Glide into the
 * item's ImageView, and a tap on the image reports the position and path to an optional listener.
 * The adapter keeps the caller's list itself, so the item count follows that list's size.
 */
package com.drarerex.ralsalio.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.drarerex.ralsalio.fragments.R;

import java.util.List;

/**
 * 显示图片缩略图的适配器
 */

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

    /**
     * The caller's list itself, not a copy, so changes to it need the usual notify calls to show.
     */
    private List<String> photoPaths;
    private Context context;
    private OnItemClickListener itemClickListener;

    public PhotoAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, final int position) {
        final String path = photoPaths.get(position);
        // Holders are recycled, so the image and the click listener are both set again on every
        // bind.
        Glide.with(context).load(path).into(holder.photoView);
        holder.photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, so it can be set or replaced after
                // items are bound.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, path);
                }
            }
        });
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the item its layout params without
        // adding it; the RecyclerView adds it later.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    /**
     * Holds the image view lookup so each bind avoids calling findViewById again.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        PhotoHolder(View view) {
            super(view);
            photoView = (ImageView) view.findViewById(R.id.iv_photo);
        }
    }

    //接口回调
    public interface OnItemClickListener {
        void onItemClick(int position, String path);
    }
}
