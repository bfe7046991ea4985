/*
 * Generic RecyclerView adapter base: a subclass supplies the row layout and bindItem, and this
 * class handles optional header and footer rows, view types, click-driven selection and footer
 * visibility. Selection is kept in a map keyed by adapter position, and single mode clears the
 * other entries whenever one is selected. When a header or footer layout is set, item rows read
 * data at position - 1. RCViewHolder caches findViewById results per id for the bind code.
 */
package com.drarerex.ralsalio.v3.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class RCommAdapter<T> extends RecyclerView.Adapter<RCommAdapter.RCViewHolder> {

    private static final String TAG = "RCommAdapter";
    private OnItemClickListener itemClickListener;
    /**
     * A value of -1 means no header or footer is set.
     */
    private int headerLayoutRes = -1;
    private int footerLayoutRes = -1;

    protected final int headerType = 0;
    protected final int itemType = 1;

    private final int footerType = 2;
    public static final int MODE_SINGLE = 1000;
    public static final int MODE_MULTIPLE = 1001;
    /**
     * While this is false, onBindViewHolder attaches no click listener, so clicks never change the
     * selection.
     */
    private Boolean clickable = false;
    /**
     * On each click this is set to the single-mode selection that was held before the click.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    private int selectMode = MODE_MULTIPLE;
    static final int TYPE_ITEM = 1;
    static final int TYPE_FOOTER = 2;
    static final int TYPE_EXTRA = 3;
    // the footer is only shown while this is 1
    private int loadState = 2;
    private int itemLayoutRes;
    private List<T> data;
    /**
     * Filled lazily: each position gets false the first time it is bound, so lookups on bound
     * positions never unbox null.
     */
    private Map<Integer, Boolean> selections;

    public RCommAdapter(List<T> data, int itemLayoutRes) {
        this.itemLayoutRes = itemLayoutRes;
        this.data = data;
        selections = new HashMap<>();
    }

    /**
     * Returns null for a position that has never been bound or selected.
     */
    public Boolean isSelected(int position) {
        return selections.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Returns the first key whose value is true, in HashMap iteration order. It always returns -1
     * in multiple mode.
     */
    public Integer getSingleSelectedPosition() {
        if (selectMode == MODE_SINGLE) {
            for (Integer position : selections.keySet()) {
                if (selections.get(position)) {
                    return position;
                }
            }
        }
        return -1;
    }

    public boolean hasSelection() {
        for (Integer position : selections.keySet()) {
            if (selections.get(position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull final RCViewHolder holder, final int position) {
        if (isSelected(position) == null) {
            selections.put(position, false);
        }

        if (clickable && getItemViewType(position) == itemType) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Order matters: the previous selection is recorded, the listener runs, and
                    // only then is the selection toggled. In single mode with position 2 selected,
                    // a click on 5 gives selectedPosition 2, clears 2, selects 5 and notifies both
                    // rows.
                    selectedPosition = getSingleSelectedPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder, position);
                    }
                    setSelected(position, !isSelected(position));
                }
            });
        }
        // A header or footer shifts the data index by one, so with a header, adapter position 1
        // binds data index 0.
        if (getItemViewType(position) == itemType && (headerLayoutRes != -1 || footerLayoutRes != -1)) {
            bindItem(holder, position, data.get(position - 1));
        } else if (getItemViewType(position) == itemType) {
            bindItem(holder, position, data.get(position));
        } else {
            bindItem(holder, position, null);
        }
        // The footer is visible only while loadState is 1. Any other value hides it with GONE.
        if (loadState == 1 && getItemViewType(position) == footerType) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else if (getItemViewType(position) == footerType) {
            holder.itemView.setVisibility(View.GONE);
        }
    }

    public abstract void bindItem(RCViewHolder holder, int position, T item);

    @NonNull
    @Override
    public RCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            return new RCViewHolder(view);
        } else if (viewType == headerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutRes, parent, false);
            return new RCViewHolder(view);
        } else if (viewType == footerType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutRes, parent, false);
            return new RCViewHolder(view);
        }
        // A view type other than the three known ones produces no holder.
        return null;
    }

    public T getItem(int position) {
        if (getItemViewType(position) == itemType) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // For example, 10 data items with both a header and a footer give 12 rows, and with only
        // one of them, 11.
        int itemCount = -1;
        if (headerLayoutRes == -1 && footerLayoutRes == -1) {
            itemCount = data.size();
        } else if (headerLayoutRes != -1 && footerLayoutRes != -1) {
            itemCount = data.size() + 2;
        } else if (headerLayoutRes != -1 || footerLayoutRes != -1) {
            itemCount = data.size() + 1;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (headerLayoutRes != -1 && position == 0) {
            return headerType;
        }
        if (footerLayoutRes != -1 && position == getItemCount()) {
            return footerType;
        }
        return itemType;
    }

    public void setHeaderLayoutRes(int headerLayoutRes) {
        this.headerLayoutRes = headerLayoutRes;
    }

    /**
     * In single mode a request to deselect changes nothing, so clicking the selected row keeps it
     * selected. Multiple mode simply stores the flag.
     */
    public void setSelected(int position, boolean selected) {
        if (selectMode == MODE_SINGLE) {
            Iterator<Integer> keys = selections.keySet().iterator();
            if (selected) {
                // put on an existing key is not a structural change, so this loop over the key set
                // does not throw ConcurrentModificationException.
                while (keys.hasNext()) {
                    int key = keys.next();
                    if (selections.get(key)) {
                        selections.put(key, false);
                        notifyItemChanged(key);
                    }
                }
                selections.put(position, true);
                notifyItemChanged(position);
            }
        } else if (selectMode == MODE_MULTIPLE) {
            selections.put(position, selected);
            notifyItemChanged(position);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Every row is rebound so that the footer's visibility follows the new state.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setClickable(Boolean clickable) {
        this.clickable = clickable;
    }

    public static class RCViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> views = new SparseArray<>();

        public RCViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The cast is unchecked, so asking for the wrong view type fails with ClassCastException
         * where the result is used. An id that is not found is stored as null and looked up again
         * on the next call.
         */
        public <T extends View> T findView(int resId) {
            View view = views.get(resId);
            if (view == null) {
                view = itemView.findViewById(resId);
                views.append(resId, view);
            }
            return (T) view;
        }

        public void setClickListener(int resId, View.OnClickListener listener) {
            findView(resId).setOnClickListener(listener);
        }

        public void setText(String text, int resId) {
            TextView textView = findView(resId);
            textView.setText(text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RCViewHolder holder, int position);
    }

    /**
     * Has no elements and source retention, so it leaves nothing in the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface LoadState {

    }
}
