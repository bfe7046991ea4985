package com.ralsalio.filebroswer.bean.event;

/**
 * Mutable carrier for a file to save. Name, path, local flag and the int file type are stored and
 * returned unchanged, with no validation.
 */
public class SaveFileEvent {
    private String fileName;
    private String filePath;
    private boolean local;

    private int fileType;

    public SaveFileEvent(String fileName, String filePath, boolean local, int fileType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.local = local;
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileType() {
        return fileType;
    }

    public boolean isLocal() {
        return local;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
