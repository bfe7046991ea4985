package com.ralsalio.filebroswer.bean.event;

/**
 * Mutable carrier for a file to save. Name, path, cache flag and the int file type are stored and
 * returned unchanged, with no validation.
 */
public class SaveFileEvent {
    private String fileName;
    private String filePath;
    private boolean cached;

    private int fileType;

    public SaveFileEvent(String fileName, String filePath, boolean cached, int fileType) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.cached = cached;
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

    public boolean isCached() {
        return cached;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
