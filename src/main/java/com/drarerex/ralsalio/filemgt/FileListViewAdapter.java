/*
 * Lists FileItems as card rows with a type icon, a name and a formatted date. Rows are striped by
 * position, and one selected row is highlighted. A click moves the selection, redraws the old and
 * new rows, and passes the row's current position to the FileItemClickListener. The items list is
 * the caller's own object, so the caller must notify this adapter after changing it.
 */
package com.drarerex.ralsalio.filemgt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerex.ralsalio.fragments.R;
import com.drarerex.ralsalio_phone.utils.ScreenUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class FileListViewAdapter extends RecyclerView.Adapter<FileListViewAdapter.FileViewHolder> {
    /**
     * Kept by reference, not copied.
     */
    private List<FileItem> items;
    private FileItemClickListener clickListener;

    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    public FileListViewAdapter(List<FileItem> items, FileItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final FileViewHolder holder, final int position) {
        // CardView extends FrameLayout, so this cast always holds.
        final FrameLayout frameLayout = (FrameLayout) holder.cardView;

        Drawable oddItemDrawable = ResourcesCompat.getDrawable(frameLayout.getResources(), R.color.fileListViewOddItemBgColor, null);
        Drawable evenItemDrawable = ResourcesCompat.getDrawable(frameLayout.getResources(), R.color.fileListViewEvenItemBgColor, null);
        Drawable selectedItemDrawable = ResourcesCompat.getDrawable(frameLayout.getResources(), R.color.fileListItemSelectedColor, null);

        // Selection takes priority over striping. Otherwise even positions get the odd-item colour
        // and odd positions the even-item colour, so position 0 uses fileListViewOddItemBgColor.
        // The background is set on every bind because recycled rows keep their last one.
        if (selectedPosition == position) {
            frameLayout.setBackground(selectedItemDrawable);
        } else if (position % 2 == 0) {
            frameLayout.setBackground(oddItemDrawable);
        } else {
            frameLayout.setBackground(evenItemDrawable);
        }

        // These lookups run on each bind because the holder keeps only the card.
        ImageView iconView = (ImageView) frameLayout.findViewById(R.id.fileTypeIcon);
        TextView nameView = (TextView) frameLayout.findViewById(R.id.fileItemText);
        TextView dateView = (TextView) frameLayout.findViewById(R.id.fileItemDate);

        FileItem item = this.items.get(position);
        Context c = frameLayout.getContext();
        // Each type sets its own icon size in dp: picture 21 by 21, video 23 wide by 27 high,
        // folder 20 wide by 23 high, document 23 by 23.
        if (item.getType() == FileItem.typePicture) {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(frameLayout.getResources(), R.drawable.pic_normal, null));
            iconView.getLayoutParams().height = ScreenUtil.dpToPx(c, 21.0f);
            iconView.getLayoutParams().width = ScreenUtil.dpToPx(c, 21.0f);
        } else if (item.getType() == FileItem.typeVideo) {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(frameLayout.getResources(), R.drawable.vpd_normal, null));
            iconView.getLayoutParams().height = ScreenUtil.dpToPx(c, 27.0f);
            iconView.getLayoutParams().width = ScreenUtil.dpToPx(c, 23.0f);
        } else if (item.getType() == FileItem.typeFolder) {
            iconView.setImageDrawable(ResourcesCompat.getDrawable(frameLayout.getResources(), R.drawable.folder, null));
            iconView.getLayoutParams().height = ScreenUtil.dpToPx(c, 23.0f);
            iconView.getLayoutParams().width = ScreenUtil.dpToPx(c, 20.0f);
        }
        else if (item.getType() == FileItem.typeDocument) {
            // The extension checks are case-sensitive, so a name ending in ".PDF" falls to the
            // last branch and shows no icon.
            if (item.getName().endsWith(".ppt") || item.getName().endsWith(".pptx")) {
                iconView.setImageDrawable(ResourcesCompat.getDrawable(frameLayout.getResources(), R.drawable.ppt_small, null));
            } else if (item.getName().endsWith(".doc") || item.getName().endsWith(".docx")) {
                iconView.setImageDrawable(ResourcesCompat.getDrawable(frameLayout.getResources(), R.drawable.word_small, null));
            } else if (item.getName().endsWith(".pdf")) {
                iconView.setImageDrawable(ResourcesCompat.getDrawable(frameLayout.getResources(), R.drawable.pdf_small, null));
            } else {
                iconView.setImageDrawable(null);
            }
            iconView.getLayoutParams().height = ScreenUtil.dpToPx(c, 23.0f);
            iconView.getLayoutParams().width = ScreenUtil.dpToPx(c, 23.0f);
        }

        // A new SimpleDateFormat is built on each bind, using the device's default locale and time
        // zone.
        nameView.setText(item.getName());
        //Set the format of date showed
        dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(item.getDate()));

        // Each bind replaces the earlier click listener.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //The observer updates the item view
                notifyItemChanged(selectedPosition);
                // The previous row is notified before selectedPosition changes, so it is redrawn
                // with its stripe colour. getAdapterPosition gives the row's current place, which
                // can differ from the bound position after items move.
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedPosition);

                // The selection still changes when no listener is set.
                if (clickListener != null) {
                    clickListener.onFileItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of the layout must be a CardView, or this cast fails.
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_file_list_item, parent, false);
        FileViewHolder viewHolder = new FileViewHolder(cardView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public FileViewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }
}
