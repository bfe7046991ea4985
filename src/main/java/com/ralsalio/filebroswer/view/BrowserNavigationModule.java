/*
 * A titled vertical list of navigation entries, configured from two XML attributes. The cloud flag
 * picks the adapter type (1 for cloud, 0 otherwise), and the title string fills the header.
 * Selection, items and the selected id are pass-throughs to BrowserNavigationModuleAdapter, and
 * its click callback is relayed unchanged to one registered listener.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsalio.filebroswer.adapter.BrowserNavigationModuleAdapter;
import com.ralsalio.filebroswer.bean.BrowserNavigationItem;
import com.vpanel.filebrowser.R;

import java.util.List;

/**
 * Titled list of navigation entries. Item clicks are forwarded to the listener with browser type,
 * id, name and path.
 */
public class BrowserNavigationModule extends LinearLayout implements BrowserNavigationModuleAdapter.OnBrowserNavigationModuleClickListener {

    private TextView titleView;

    private RecyclerView recyclerView;

    private BrowserNavigationModuleAdapter navigationAdapter;

    /**
     * 是否是云盘模块
     */
    private boolean isYunPanModule;

    private String titleText;

    private OnBrowserNavigationModuleItemClickListener itemClickListener;

    /**
     * Only the AttributeSet constructor inflates and builds the list. This one leaves titleView,
     * recyclerView and navigationAdapter unset.
     */
    public BrowserNavigationModule(Context context) {
        super(context, null);
    }

    public BrowserNavigationModule(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.broswer_navigation_module, this);

        // The attributes are read before initViews, because it uses isYunPanModule and titleText.
        // recycle must come after the last read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BrowserNavigationModule);
        isYunPanModule = typedArray.getBoolean(R.styleable.BrowserNavigationModule_is_yunpan_navigation_module, false);
        titleText = typedArray.getString(R.styleable.BrowserNavigationModule_navigation_title);

        typedArray.recycle();

        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_navigation_module_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Adapter type 1 marks a cloud module and 0 a local one. No items are passed here; they
        // arrive through setItems.
        navigationAdapter = new BrowserNavigationModuleAdapter(isYunPanModule ? 1 : 0, null);
        navigationAdapter.setOnModuleClickListener(this);
        recyclerView.setAdapter(navigationAdapter);

        titleView.setText(titleText);
    }

    @Override
    public void onModuleClick(int fileBrowserType, String navigationId, String navigationName, String navigationPath) {
        if (itemClickListener != null) {
            itemClickListener.onNavigationItemClick(fileBrowserType, navigationId, navigationName, navigationPath);
        }
    }

    /**
     * BrowserNavigationView passes -1 here to clear a module's highlight.
     */
    public void selectItem(int position) {
        navigationAdapter.setSelectedPosition(position);
    }

    public void setItems(List<BrowserNavigationItem> items) {
        navigationAdapter.setItems(items);
    }

    /**
     * Returns the adapter's selected item id.
     */
    public String getSelcectNavigationItemId() {
        return navigationAdapter.getSelectedItemId();
    }

    public void setOnBrowserNavigationModuleItemClickListener(OnBrowserNavigationModuleItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnBrowserNavigationModuleItemClickListener {
        void onNavigationItemClick(int fileBrowserType, String navigationId, String navigationName, String navigationPath);
    }
}
