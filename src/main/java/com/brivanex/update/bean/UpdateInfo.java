/*
 * Mutable record describing an available update. It holds the server message and response code,
 * the checksum of the client's old package, and, for the new package, its description, version
 * name and code, size, time, download URL and checksum. It also carries the force and silent flags
 * and a separate full-package URL. No constructor is declared, so instances start from the
 * implicit no-argument constructor and are filled through the setters. toString prints every
 * field, and nothing here chooses between url and fullUrl or compares previousMd5 with md5.
 */
package com.brivanex.update.bean;

public class UpdateInfo {

    private String message;//消息
    private String responeCode;//服务器反馈的错误码
    private String previousMd5;//客户端旧版本的包的MD5
    private String description;//新包的描述
    private String versionName;//新包版本的名称
    /**
     * An int here, unlike the String versionCode in CurrentVersion.VersionInfo, so a value carried
     * across must be parsed, and a non-numeric code cannot be stored.
     */
    private int versionCode;//新包版本Code
    private long apkSize;//新包的大小
    /**
     * A raw long with no unit or epoch fixed by this class; it stays 0 when never set.
     */
    private long updateTime;//新包的时间
    private String url;//新包下载地址
    private String md5;//新包的MD5值
    private boolean isForce;//是否强制升级
    private boolean isSilent;//是否静默（后台）升级
    private String fullUrl;//全量包下载地址

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "message='" + message + '\'' +
                ", responeCode='" + responeCode + '\'' +
                ", previousMd5='" + previousMd5 + '\'' +
                ", description='" + description + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", apkSize=" + apkSize +
                ", updateTime=" + updateTime +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                ", isForce=" + isForce +
                ", isSilent=" + isSilent +
                ", fullUrl='" + fullUrl + '\'' +
                '}';
    }

    /**
     * Returns a long, so sizes above 2147483647 fit here, whereas CurrentVersion.VersionInfo holds
     * its package size as an int.
     */
    public long getApkSize() {
        return apkSize;
    }

    public String getDescription() {
        return description;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getMessage() {
        return message;
    }

    public String getPreviousMd5() {
        return previousMd5;
    }

    public String getResponeCode() {
        return responeCode;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Like the other boolean setter, setForce drops the field's is prefix and writes isForce,
     * pairing with the isForce() getter.
     */
    public void setForce(boolean force) {
        isForce = force;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPreviousMd5(String previousMd5) {
        this.previousMd5 = previousMd5;
    }

    public void setResponeCode(String responeCode) {
        this.responeCode = responeCode;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
