package com.drarerex.ralsalio_phone.db;

/**
 * 更新包下载记录。state: 0 新建, 1 中断可续传, 2 文件丢失/出错, 3 下载完成, 4 用户取消本版本, 5 MD5 错误
 */
public class DownInfo {
    private Long id;
    private String sysId;
    private String url;
    private String savePath;
    private String md5;
    private long countLength;
    private long readLength;
    private int state;

    public DownInfo(Long id, String sysId, String url, String savePath, String md5, long countLength, long readLength, int state) {
        this.id = id;
        this.sysId = sysId;
        this.url = url;
        this.savePath = savePath;
        this.md5 = md5;
        this.countLength = countLength;
        this.readLength = readLength;
        this.state = state;
    }

    public DownInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "DownInfo{" +
                "id=" + id +
                ", sysId='" + sysId + '\'' +
                ", url='" + url + '\'' +
                ", savePath='" + savePath + '\'' +
                ", md5='" + md5 + '\'' +
                ", countLength=" + countLength +
                ", readLength=" + readLength +
                ", state=" + state +
                '}';
    }
}
