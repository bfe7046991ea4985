/*
 * Turns a browser's own records of type T into FileData lists.
 */
package com.ralsalio.filebroswer.adapter;

import com.ralsalio.filebroswer.bean.FileData;

import java.util.List;

public abstract class BaseAdapter<T> {
    public abstract List<FileData> convertToFileData(List<T> list);
}
