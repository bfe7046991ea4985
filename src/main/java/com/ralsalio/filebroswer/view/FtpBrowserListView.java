/*
 * Variant of BrowserListView whose only addition is inflating ftp_browser_list_view into itself
 * after the superclass constructor runs.
 */
package com.ralsalio.filebroswer.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import com.vpanel.filebrowser.R;

/**
 * FTP 浏览器列表View
 */
public class FtpBrowserListView extends BrowserListView {

    public FtpBrowserListView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ftp_browser_list_view, this);
    }
}
