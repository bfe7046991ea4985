/*
 * Contract for a component that accepts a BrowserListView file-item click listener.
 */
package com.ralsalio.filebroswer.base;

import com.ralsalio.filebroswer.view.BrowserListView;

public interface BaseBrowserInterface {
    void setOnItemClickListener(BrowserListView.OnBrowserListFileItemClickListener onFileItemClickListener);
}
