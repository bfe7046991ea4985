/*
 * Converter for FTP records; convertToFileData returns null for every input, empty lists included.
 */
package com.ralsalio.filebroswer.adapter;

import com.ralsalio.filebroswer.bean.FileData;
import com.ralsalio.filebroswer.bean.FtpFileData;

import java.util.List;

public class FtpFileAdapter extends BaseAdapter<FtpFileData> {
    @Override
    public List<FileData> convertToFileData(List<FtpFileData> list) {
        return null;
    }
}
