/*
 * Callback that reports the adapter position of a clicked file row.
 */
package com.drarerex.ralsalio.filemgt;

public interface FileItemClickListener {
    public void onFileItemClick(int pos);
}
