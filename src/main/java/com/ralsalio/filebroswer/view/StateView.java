/*
 * Overlay that switches between empty, error and loading panels inside the state_view layout. Each
 * show method makes this view visible and shows one panel while hiding the other two with
 * INVISIBLE, so their space stays reserved. The search hint belongs to the empty state and only
 * showEmpty changes it.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vpanel.filebrowser.R;

/**
 * 空页面View
 */
public class StateView extends FrameLayout {

    private View emptyView;

    private View errorView;

    private View loadingView;

    private View emptyHintView;

    public StateView( @NonNull Context context) {
        super(context, null);
    }

    public StateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.state_view, this);
        initViews();
    }

    private void initViews() {
        emptyView = findViewById(R.id.fl_empty_view);
        errorView = findViewById(R.id.fl_error_view);
        loadingView = findViewById(R.id.fl_loading_view);
        emptyHintView = findViewById(R.id.tv_search_empty_hint);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void showEmpty(boolean isSearchLoading) {
        setVisibility(VISIBLE);
        errorView.setVisibility(INVISIBLE);
        emptyView.setVisibility(VISIBLE);
        loadingView.setVisibility(INVISIBLE);
        // The hint appears only for an empty search result; showError and showLoading leave it as
        // this call set it.
        if (isSearchLoading) {
            emptyHintView.setVisibility(VISIBLE);
        } else {
            emptyHintView.setVisibility(INVISIBLE);
        }
    }

    public void showError() {
        setVisibility(VISIBLE);
        errorView.setVisibility(VISIBLE);
        emptyView.setVisibility(INVISIBLE);
        loadingView.setVisibility(INVISIBLE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        emptyView.setVisibility(INVISIBLE);
        errorView.setVisibility(INVISIBLE);
        loadingView.setVisibility(VISIBLE);
    }
}
