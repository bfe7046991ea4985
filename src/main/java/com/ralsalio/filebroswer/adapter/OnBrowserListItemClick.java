/*
 * Callback both file adapters fire when a row is tapped.
 */
package com.ralsalio.filebroswer.adapter;

public interface OnBrowserListItemClick {

    void onItemClick(int type, long cloudId, String fileName, long size, String path);

}
