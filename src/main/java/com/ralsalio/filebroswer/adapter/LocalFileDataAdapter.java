/*
 * Converts local file records into FileData, copying category, name, path and directory flag and
 * turning the millisecond timestamp into seconds.
 */
package com.ralsalio.filebroswer.adapter;

import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.bean.LocalFileData;

import java.util.ArrayList;
import java.util.List;

public class LocalFileDataAdapter extends BaseAdapter<LocalFileData> {

    @Override
    public List<FileData> convertToFileData(List<LocalFileData> list) {
        // A null list gives null; an empty list gives an empty list.
        if (list == null) {
            return null;
        }
        List<FileData> fileDataList = new ArrayList<>();
        for (LocalFileData localFileData : list) {
            FileData fileData = new FileData();
            fileData.setDir(false);
            fileData.setFileCategory(localFileData.getFileCategory());
            fileData.setFileName(localFileData.getFileName());
            fileData.setFilePath(localFileData.getPath());
            // Integer division drops the milliseconds: 1500 ms becomes 1 second.
            fileData.setFileLocalCreateTime(localFileData.getFileTimestamp() / 1000);
            // Replaces the false set at the start with the record's own flag.
            fileData.setDir(localFileData.isDir());
            fileDataList.add(fileData);
        }
        return fileDataList;
    }
}
