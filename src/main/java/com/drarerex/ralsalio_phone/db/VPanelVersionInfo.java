/*
 * Holds one app update record: the installed package's MD5 and version name, the newest patch's
 * name, path, size and description, a local package path, and four flags for forced, ignored,
 * silent and full-package updates. It is a plain mutable bean with no logic; values come in
 * through the all-fields constructor or setters and leave through getters or toString. Each of the
 * four flags has two getter names and two setter names that read and write the same single field.
 */
package com.drarerex.ralsalio_phone.db;

public class VPanelVersionInfo {
    private String apkMd5;//安装包md5
    private String currentVersionName;//当前应用的版本名称
    private String latestVersionName;//最新补丁版本名字
    private String latestPatchPath;//最新补丁路径
    private String description;//版本更新描述
    private boolean isForce;//是否强制更新
    private boolean isIgnoreLatestUpdate;//是否忽略更新
    private boolean isSilent;//是否静默安装
    private boolean isFullPackage;//是否全量包更新
    /**
     * Stored and returned unchanged with no unit fixed here; it stays 0 until set when the no-arg
     * constructor is used.
     */
    private long size;//包大小
    /**
     * Set only through setLocalPackagePath or the constructor's last argument, and printed last by
     * toString.
     */
    private String localPackagePath;

    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }

    public void setLocalPackagePath(String localPackagePath) {
        this.localPackagePath = localPackagePath;
    }

    /**
     * Writes the same field as setSilent, so the two setters are interchangeable and the last call
     * wins.
     */
    public void setSilentEnabled(boolean silentEnabled) {
        isSilent = silentEnabled;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isFullPackage() {
        return isFullPackage;
    }

    public boolean isIgnoreLatestUpdate() {
        return isIgnoreLatestUpdate;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public String getLatestPatchPath() {
        return latestPatchPath;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getLocalPackagePath() {
        return localPackagePath;
    }

    public long getSize() {
        return size;
    }

    /**
     * Alias of isForce(); both return the isForce field, just as the other *Enabled getters below
     * mirror isFullPackage, isIgnoreLatestUpdate and isSilent.
     */
    public boolean isForceEnabled() {
        return isForce;
    }

    public boolean isFullPackageEnabled() {
        return isFullPackage;
    }

    public boolean isIgnoreLatestUpdateEnabled() {
        return isIgnoreLatestUpdate;
    }

    public boolean isSilentEnabled() {
        return isSilent;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setCurrentVersionName(String currentVersionName) {
        this.currentVersionName = currentVersionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public void setFullPackage(boolean fullPackage) {
        isFullPackage = fullPackage;
    }

    public void setIgnoreLatestUpdate(boolean ignoreLatestUpdate) {
        isIgnoreLatestUpdate = ignoreLatestUpdate;
    }

    /**
     * The *Enabled setters write the same fields as setForce, setFullPackage and
     * setIgnoreLatestUpdate, so a value set under either name is read back through both getters.
     */
    public void setForceEnabled(boolean forceEnabled) {
        isForce = forceEnabled;
    }

    public void setFullPackageEnabled(boolean fullPackageEnabled) {
        isFullPackage = fullPackageEnabled;
    }

    public void setIgnoreLatestUpdateEnabled(boolean ignoreLatestUpdateEnabled) {
        isIgnoreLatestUpdate = ignoreLatestUpdateEnabled;
    }

    public void setSilent(boolean silent) {
        this.isSilent = silent;
    }

    public void setLatestPatchPath(String latestPatchPath) {
        this.latestPatchPath = latestPatchPath;
    }

    /**
     * Parameter order differs from field order: currentVersionName comes before apkMd5, and
     * isIgnoreLatestUpdate and size sit between latestVersionName and latestPatchPath, so
     * positional calls must follow this list, not the field declarations.
     */
    public VPanelVersionInfo(String currentVersionName, String apkMd5, String latestVersionName, boolean isIgnoreLatestUpdate, long size, String latestPatchPath, String description, boolean isForce, boolean isSilent, boolean isFullPackage, String localPackagePath) {
        this.currentVersionName = currentVersionName;
        this.apkMd5 = apkMd5;
        this.latestVersionName = latestVersionName;
        this.isIgnoreLatestUpdate = isIgnoreLatestUpdate;
        this.size = size;
        this.latestPatchPath = latestPatchPath;
        this.description = description;
        this.isForce = isForce;
        this.isSilent = isSilent;
        this.isFullPackage = isFullPackage;
        this.localPackagePath = localPackagePath;
    }

    /**
     * Prints all eleven fields in constructor order, with string values single-quoted, so a null
     * string appears as 'null'.
     */
    @Override
    public String toString() {
        return "VPanelVersionInfo{" +
                "currentVersionName='" + currentVersionName + '\'' +
                ", apkMd5='" + apkMd5 + '\'' +
                ", latestVersionName='" + latestVersionName + '\'' +
                ", isIgnoreLatestUpdate=" + isIgnoreLatestUpdate +
                ", size=" + size +
                ", latestPatchPath='" + latestPatchPath + '\'' +
                ", description='" + description + '\'' +
                ", isForce=" + isForce +
                ", isSilent=" + isSilent +
                ", isFullPackage=" + isFullPackage +
                ", localPackagePath='" + localPackagePath + '\'' +
                '}';
    }

    /**
     * Leaves every String null, every flag false and size 0 until setters fill them in.
     */
    public VPanelVersionInfo() {
    }
}
