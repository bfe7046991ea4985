/*
 * ClipEvent whose kind is always OPEN_LOCAL_FILE, set by its only constructor. It carries a file
 * path and an int file type.
 */
package com.drarerex.ralsalio.model.eventbus.clipevent;

import com.drarerex.ralsalio.model.eventbus.ClipEvent;

public class ClipOpenLocalFileEvent extends ClipEvent {

    public static final int FILE_TYPE_1 = 1;
    public static final int FILE_TYPE_2 = 2;
    public static final int FILE_TYPE_3 = 3;

    private String filePath;
    /**
     * Defaults to 0, which matches none of the FILE_TYPE constants until setFileType runs.
     */
    private int fileType;

    public ClipOpenLocalFileEvent() {
        super(EventBusMsgType.OPEN_LOCAL_FILE);
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
