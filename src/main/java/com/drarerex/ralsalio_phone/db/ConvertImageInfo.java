package com.drarerex.ralsalio_phone.db;

/**
 * 文档转换后下载到本地的图片，id 为不带扩展名的文件名
 */
public class ConvertImageInfo {
    private String id;
    private String filePath;
    private int state;

    public ConvertImageInfo(String id, String filePath, int state) {
        this.id = id;
        this.filePath = filePath;
        this.state = state;
    }

    public ConvertImageInfo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
