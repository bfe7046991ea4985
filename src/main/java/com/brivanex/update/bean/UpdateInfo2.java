/*
 * Mutable record that combines what the server offers for the newest version with what already
 * exists on the device. It holds the newest package and patch checksums, their two download URLs,
 * the force, silent and full-download flags, a description and a version name. For both the patch
 * and the full package it also holds a presence flag and a local path. It is built by the
 * thirteen-argument constructor or by the no-argument constructor plus setters, and toString
 * prints every field. The class does not tie each presence flag to its path, so whoever fills it
 * sets both.
 */
package com.brivanex.update.bean;

public class UpdateInfo2 {


    private String latestPackageMd5;//最新版本的包的MD5（新版本）
    private String updatePatchMd5;//最新版本的补丁包的MD5
    private boolean isForce;//是否强制更新
    private boolean isSilent;//是否后台更新
    private String patchUrl;//补丁包下载地址
    private String packageUrl;//全量包下载地址
    private String description;//当前版本更新描述
    /**
     * Named latestVersionName here, whereas CheckUpdateResult and UpdateInfo store the same kind
     * of value as versionName, so code copying between them must map the names by hand.
     */
    private String latestVersionName;//最新版本的版本名称
    private boolean isFull;//是否需要全量下载
    /**
     * Set independently of localPatchPath. The no-argument constructor leaves this false and the
     * path null, so reading the path only after this flag is true avoids acting on a null path.
     */
    private boolean isLocalPatchExist;//本地是否有补丁包
    private String localPatchPath;//本地补丁包路径
    /**
     * Pairs with localPackagePath in the same way isLocalPatchExist pairs with localPatchPath, and
     * is likewise not checked against it.
     */
    private boolean isLocalPackageExist;//是否有最新的包
    private String localPackagePath;//本地全量包路径


    public String getDescription() {
        return description;
    }

    public String getLatestPackageMd5() {
        return latestPackageMd5;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getLocalPackagePath() {
        return localPackagePath;
    }

    public String getLocalPatchPath() {
        return localPatchPath;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getUpdatePatchMd5() {
        return updatePatchMd5;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isFull() {
        return isFull;
    }

    public boolean isLocalPackageExist() {
        return isLocalPackageExist;
    }

    public boolean isLocalPatchExist() {
        return isLocalPatchExist;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public void setLatestPackageMd5(String latestPackageMd5) {
        this.latestPackageMd5 = latestPackageMd5;
    }

    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }

    /**
     * The presence-flag setters drop the field's is prefix, so setLocalPackageExist writes
     * isLocalPackageExist and pairs with the isLocalPackageExist() getter.
     */
    public void setLocalPackageExist(boolean localPackageExist) {
        isLocalPackageExist = localPackageExist;
    }

    public void setLocalPackagePath(String localPackagePath) {
        this.localPackagePath = localPackagePath;
    }

    public void setLocalPatchExist(boolean localPatchExist) {
        isLocalPatchExist = localPatchExist;
    }

    public void setLocalPatchPath(String localPatchPath) {
        this.localPatchPath = localPatchPath;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public void setUpdatePatchMd5(String updatePatchMd5) {
        this.updatePatchMd5 = updatePatchMd5;
    }

    @Override
    public String toString() {
        return "UpdateInfo2{" +
                "latestPackageMd5='" + latestPackageMd5 + '\'' +
                ", updatePatchMd5='" + updatePatchMd5 + '\'' +
                ", isForce=" + isForce +
                ", isSilent=" + isSilent +
                ", patchUrl='" + patchUrl + '\'' +
                ", packageUrl='" + packageUrl + '\'' +
                ", description='" + description + '\'' +
                ", latestVersionName='" + latestVersionName + '\'' +
                ", isFull=" + isFull +
                ", isLocalPatchExist=" + isLocalPatchExist +
                ", localPatchPath='" + localPatchPath + '\'' +
                ", isLocalPackageExist=" + isLocalPackageExist +
                ", localPackagePath='" + localPackagePath + '\'' +
                '}';
    }

    /**
     * Arguments are matched only by position. Runs of same-typed neighbours, such as patchUrl,
     * packageUrl, description and latestVersionName (all Strings), mean a swapped pair still
     * compiles. For example, exchanging packageUrl and description stores the download address as
     * the update description.
     */
    public UpdateInfo2(String latestPackageMd5, String updatePatchMd5, boolean isForce, boolean isSilent, String patchUrl, String packageUrl, String description, String latestVersionName, boolean isFull, boolean isLocalPatchExist, String localPatchPath, boolean isLocalPackageExist, String localPackagePath) {
        this.latestPackageMd5 = latestPackageMd5;//最新版本的包的MD5（新版本）
        this.updatePatchMd5 = updatePatchMd5;//最新版本的补丁包的MD5
        this.isForce = isForce;//是否强制更新
        this.isSilent = isSilent;//是否后台更新
        this.patchUrl = patchUrl;//补丁包下载地址
        this.packageUrl = packageUrl;//全量包下载地址
        this.description = description;//当前版本更新描述
        this.latestVersionName = latestVersionName;//最新版本的版本名称
        this.isFull = isFull;//是否需要全量下载
        this.isLocalPatchExist = isLocalPatchExist;//本地是否有补丁包
        this.localPatchPath = localPatchPath;//本地补丁包路径
        this.isLocalPackageExist = isLocalPackageExist;//是否有最新的包
        this.localPackagePath = localPackagePath;//本地全量包路径

    }

    /**
     * Leaves all five booleans false and all eight strings null until the setters run.
     */
    public UpdateInfo2() {
    }
}
