/*
 * Holds one local file entry as a name, a long timestamp, an int category, a path and a directory
 * flag. Values are stored and returned exactly as given, and nothing is read from disk, so the
 * object reflects the file only as it was when filled in.
 */
package com.ralsalio.filebroswer.bean;

public class LocalFileData {

    private String fileName;
    private long fileTimestamp;
    private int fileCategory;
    private String path;
    private boolean isDir;

    public int getFileCategory() {
        return fileCategory;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileTimestamp() {
        return fileTimestamp;
    }

    public String getPath() {
        return path;
    }

    /**
     * The boolean property uses isDir and setDir, the JavaBeans naming for booleans; fields left
     * unset read false, 0 or null.
     */
    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public void setFileCategory(int fileCategory) {
        this.fileCategory = fileCategory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileTimestamp(long fileTimestamp) {
        this.fileTimestamp = fileTimestamp;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "LocalFileData{" +
                "fileName='" + fileName + '\'' +
                ", fileTimestamp=" + fileTimestamp +
                ", fileCategory=" + fileCategory +
                ", path='" + path + '\'' +
                ", isDir=" + isDir +
                '}';
    }
}
