/*
 * Holds one file entry behind a single type for both local and non-local files. Its values are
 * local and directory booleans, a long id, path, name and md5 strings, an int category, a long
 * size and a long local creation time. The class only stores and returns values. It never derives
 * isDir or isLocal from the other fields, so whoever fills it must set them to match.
 */
package com.ralsalio.filebroswer.bean;

public class FileData {
    private boolean isLocal;
    private boolean isDir;
    private long fileId;
    private String filePath;
    private String fileName;
    private String fileMd5;
    private int fileCategory;
    private long fileSize;
    private long fileLocalCreateTime;


    public int getFileCategory() {
        return fileCategory;
    }

    public long getFileId() {
        return fileId;
    }

    public long getFileLocalCreateTime() {
        return fileLocalCreateTime;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * Boolean getters use the is prefix and the setters drop it (setDir, setLocal), the JavaBeans
     * pattern for boolean properties.
     */
    public boolean isDir() {
        return isDir;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setFileCategory(int fileCategory) {
        this.fileCategory = fileCategory;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileLocalCreateTime(long fileLocalCreateTime) {
        this.fileLocalCreateTime = fileLocalCreateTime;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public String toString() {
        // fileId is a long but is printed inside single quotes, e.g. fileId='42'; filePath,
        // fileName and fileMd5 are quoted the same way, so a null prints as 'null'.
        return "FileData{" +
                "isLocal=" + isLocal +
                ", fileId='" + fileId + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileSize=" + fileSize +
                ", fileLocalCreateTime=" + fileLocalCreateTime +
                ", isDir=" + isDir +
                ", fileCategory=" + fileCategory +
                ", fileMd5='" + fileMd5 + '\'' +
                '}';
    }


}
