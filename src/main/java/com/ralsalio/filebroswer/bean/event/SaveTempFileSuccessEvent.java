/*
 * Carries a saved temporary file's local path, its file name and a target cloud directory;
 * BaiduFileBrowser receives it over EventBus and uploads the file to that directory joined with
 * the file name.
 */
package com.ralsalio.filebroswer.bean.event;

public class SaveTempFileSuccessEvent {
    private String path;
    private String fileName;
    /**
     * Empty or null is treated by the receiver as the root "/".
     */
    private String cloudPath;

    public SaveTempFileSuccessEvent(String path, String fileName, String cloudPath) {
        this.path = path;
        this.fileName = fileName;
        this.cloudPath = cloudPath;
    }

    public String getCloudPath() {
        return cloudPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }


    public void setCloudPath(String cloudPath) {
        this.cloudPath = cloudPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
