/*
 * RecyclerView adapter for one section of the navigation panel: each BrowserNavigationItem shows
 * its name and icon, and a tap reports the item's browser type, id, name and path to
 * OnBrowserNavigationModuleClickListener. The highlight follows selectedItemId, not the position,
 * so it is set by taps or by setSelectedPosition and can survive a new item list.
 */
package com.ralsalio.filebroswer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalio.filebroswer.bean.BrowserNavigationItem;
import com.vpanel.filebrowser.R;

import java.util.List;

public class BrowserNavigationModuleAdapter extends RecyclerView.Adapter<BrowserNavigationModuleAdapter.BrowserNavigationModuleViewHolder> {
    private final static String TAG = "BrowserNavigationModule";
    private OnBrowserNavigationModuleClickListener clickListener;
    private List<BrowserNavigationItem> items;
    private int navigationType;
    /**
     * -1 means nothing selected; only setSelectedPosition and clicks change it.
     */
    private int selectedPosition=-1;
    private String selectedItemId;
    private Context context;

    public BrowserNavigationModuleAdapter(int navigationType, List<BrowserNavigationItem> items) {
        this.navigationType = navigationType;
        this.items = items;
    }


    public String getSelectedItemId() {
        return selectedItemId;
    }

    @NonNull
    @Override
    public BrowserNavigationModuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured here for onBindViewHolder; binding cannot happen before a holder is created, so
        // it is set by then.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.navigation_file_item, parent, false);
        return new BrowserNavigationModuleViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull BrowserNavigationModuleViewHolder holder, int position) {
        final BrowserNavigationItem item = items.get(position);
        holder.titleView.setText(item.getItemName());
        holder.iconView.setBackground(context.getDrawable(item.getIconResource()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener runs before the selection changes, so it still sees the previous
                // selectedItemId.
                if (clickListener != null) {
                    clickListener.onModuleClick(item.getFileBrowserType(),item.getItemId(), item.getItemName(), item.getItemPath());
                }
                selectedPosition=position;
                selectedItemId=item.getItemId();
                // Redraws all rows so the previous highlight is cleared.
                notifyDataSetChanged();
            }
        });

        // Reset first because a recycled holder may still carry the highlight from another item.
        holder.itemView.setBackgroundColor(0);
        // Compared ignoring case, so ids differing only in case highlight together; an empty or
        // null selection highlights nothing.
        if(!TextUtils.isEmpty(selectedItemId)&&selectedItemId.equalsIgnoreCase(item.getItemId())){
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_c4c4c4));
        }
    }

    /**
     * 设置选中的item index,设为 -1 时清除选中。
     */
    public void setSelectedPosition(int position){
        // Only -1 clears the selection; an index at or beyond the item count keeps the previous
        // selectedItemId and its highlight.
        selectedPosition=position;
        if(position==-1){
            selectedItemId=null;
        }else if(items!=null&&items.size()>selectedPosition){
            selectedItemId=items.get(selectedPosition).getItemId();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnModuleClickListener(OnBrowserNavigationModuleClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<BrowserNavigationItem> items) {
        // selectedItemId is kept, so an item with the same id in the new list stays highlighted.
        this.items = items;
        notifyDataSetChanged();
    }

    public class BrowserNavigationModuleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;

        public BrowserNavigationModuleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_navigation_item_title);
            iconView = itemView.findViewById(R.id.iv_navigation_item_icon);
        }
    }


    /**
     * Receives the browser type, id, name and path of the tapped item.
     */
    public interface OnBrowserNavigationModuleClickListener {
        void onModuleClick(int type,String id,String name,String path);
    }
}
