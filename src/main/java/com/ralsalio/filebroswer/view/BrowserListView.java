/*
 * Shows a file list in one RecyclerView, either as rows through BrowserListAdapter (category 0) or
 * as a four-column staggered grid through BrowserThumbAdapter (category 1). setFileList stores the
 * full list and ends filtering. filterByName copies matches into filteredFiles. refreshView
 * redraws from whichever list the filtering flag selects, and restoreCategoryView switches back to
 * the full list. Clicks from both adapters arrive at onItemClick and go on to the registered
 * listener.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ralsalio.filebroswer.adapter.BrowserListAdapter;
import com.ralsalio.filebroswer.adapter.BrowserThumbAdapter;
import com.ralsalio.filebroswer.adapter.OnBrowserListItemClick;
import com.ralsalio.filebroswer.bean.FileData;
import com.vpanel.filebrowser.R;

import java.util.ArrayList;
import java.util.List;

public class BrowserListView extends FrameLayout implements OnBrowserListItemClick {
    private static final String logTag = "BrowserListView";

    protected RecyclerView recyclerView;
    private final View rootView;
    /**
     * This is the caller's list reference, set only by setFileList. filterByName iterates it, so
     * setFileList must have been called first.
     */
    private List<FileData> allFiles;
    /**
     * Reused for every filter and cleared at the start of each one, so it holds only the latest
     * matches.
     */
    private List<FileData> filteredFiles = new ArrayList<>();
    /**
     * Decides whether refreshView draws filteredFiles or allFiles.
     */
    private boolean filtering = false;
    protected LinearLayoutManager linearLayoutManager;
    protected StaggeredGridLayoutManager gridLayoutManager;
    protected BrowserListAdapter listAdapter;

    protected OnBrowserListFileItemClickListener fileItemClickListener;
    protected BrowserThumbAdapter thumbAdapter;

    public BrowserListView(@NonNull Context context) {
        super(context);

        rootView = LayoutInflater.from(context).inflate(R.layout.browser_list_view, this);

        findViews();
    }

    private void findViews() {
        recyclerView = rootView.findViewById(R.id.file_list_recycler_view);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Created here but not attached until showGridLayout. Rows are the initial mode.
        gridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);

        listAdapter = new BrowserListAdapter();
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemClickListener(this);

        // Only listAdapter is attached at first. thumbAdapter is attached when the grid is shown.
        thumbAdapter = new BrowserThumbAdapter();
        thumbAdapter.setOnItemClickListener(this);
    }

    private void showListLayout(List<FileData> fileDataList) {
        // Replaces both the layout manager and the adapter, so switching from the grid back to
        // rows rebuilds the view from scratch.
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(listAdapter);
        listAdapter.setFileDataList(fileDataList);
    }

    private void showGridLayout(List<FileData> fileDataList) {
        gridLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(thumbAdapter);
        thumbAdapter.setFileDataList(fileDataList);
    }

    @Override
    public void onItemClick(int category, long id, String fileName, long fileSize, String path) {
        notifyFileOpen(category, id, fileName, fileSize, path);
    }

    /**
     * Does nothing unless a filter is active. Otherwise it redisplays the full list.
     */
    public void restoreCategoryView(int category) {
        if (!filtering) {
            return;
        }

        filtering = false;
        // A category other than 0 or 1 still clears the flag but leaves the current display
        // unchanged.
        switch (category) {
            case 0:
                showListLayout(allFiles);
                break;
            case 1:
                showGridLayout(allFiles);
                break;
        }
    }

    protected void notifyFileOpen(int category, long id, String fileName, long fileSize, String path) {
        String info = "open: category = " + category + " , fileName = " + fileName + " , path = " + path;

        if (fileItemClickListener != null) {
            fileItemClickListener.onFileItemClick(category, id, fileName, fileSize, path);
        }
    }

    /**
     * The match is a case-sensitive substring test. For example, "rep" keeps "report.pdf" but
     * drops "Report.pdf", and an empty string keeps every file.
     */
    public void filterByName(int category, String fileName) {
        filtering = true;
        filteredFiles.clear();
        for (FileData data : allFiles) {
            if (data.getFileName().contains(fileName)) {
                filteredFiles.add(data);
            }
        }

        // An unknown category sets filtering and fills filteredFiles, but shows nothing new.
        switch (category) {
            case 0:
                showListLayout(filteredFiles);
                break;
            case 1:
                showGridLayout(filteredFiles);
                break;
        }
    }

    public interface OnBrowserListFileItemClickListener {
        void onFileItemClick(int category, long id, String fileName, long fileSize, String path);
    }

    /**
     * Reapplies the layout for the category and keeps the current filter, for example after
     * switching between list and grid.
     */
    public void refreshView(int category) {
        switch (category) {
            case 0:
                if (filtering) {
                    showListLayout(filteredFiles);
                } else {
                    showListLayout(allFiles);
                }
                break;
            case 1:
                if (filtering) {
                    showGridLayout(filteredFiles);
                } else {
                    showGridLayout(allFiles);
                }
                break;
        }
    }

    /**
     * Any new list ends filtering, so a later refreshView shows this list and not stale matches.
     */
    public void setFileList(int category, List<FileData> fileDataList) {
        allFiles = fileDataList;
        filtering = false;
        switch (category) {
            case 0:
                showListLayout(fileDataList);
                break;

            case 1:
                showGridLayout(fileDataList);
                break;
        }
    }

    public void setOnBrowserListFileItemClickListener(OnBrowserListFileItemClickListener listener) {
        fileItemClickListener = listener;
    }
}
