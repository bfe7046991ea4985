/*
 * Mutable result of an update check. It carries flags for being on the latest version, for
 * generation in progress, for forced or silent behaviour and for needing a full package, plus two
 * checksums, two download URLs, a description and a version name. It is built either in one step
 * by the eleven-argument constructor or field by field through setters after the no-argument
 * constructor, and toString prints every field. No field is validated and no method derives one
 * field from another, so keeping the flags consistent with the URLs and checksums rests with
 * whoever fills it.
 */
package com.brivanex.update.bean;

public class CheckUpdateResult {
    private boolean isLatest;//是否是最新版本
    private boolean isGenerating;//是否正在生成
    private String latestPackageMd5;//最新apk包的MD5
    private String updatePatchMd5;//更新补丁包的MD5
    private boolean isForce;//是否强制更新
    private boolean isSilent;//是否静默更新（后台更新）
    private String patchUrl;//补丁apk下载链接
    private String packageUrl;//apk下载链接
    private String description;//描述
    private String versionName;//版本名称
    private boolean isFull;//是否需要重新下载全量包

    @Override
    public String toString() {
        return "CheckUpdateResult{" +
                "isLatest=" + isLatest +
                ", isGenerating=" + isGenerating +
                ", latestPackageMd5='" + latestPackageMd5 + '\'' +
                ", updatePatchMd5='" + updatePatchMd5 + '\'' +
                ", isForce=" + isForce +
                ", isSilent=" + isSilent +
                ", patchUrl='" + patchUrl + '\'' +
                ", packageUrl='" + packageUrl + '\'' +
                ", description='" + description + '\'' +
                ", versionName='" + versionName + '\'' +
                ", isFull=" + isFull +
                '}';
    }

    /**
     * Leaves every boolean false and every string null until the setters run.
     */
    public CheckUpdateResult() {
    }

    /**
     * Arguments are matched only by position: five are booleans and six are Strings, so swapping
     * two neighbours of the same type still compiles. For example, passing isSilent where isForce
     * belongs flips the forced-update flag.
     */
    public CheckUpdateResult(boolean isLatest, boolean isGenerating, String latestPackageMd5, String updatePatchMd5, boolean isForce, boolean isSilent, String patchUrl, String packageUrl, String description, String versionName, boolean isFull) {
        this.isLatest = isLatest;
        this.isGenerating = isGenerating;
        this.latestPackageMd5 = latestPackageMd5;
        this.updatePatchMd5 = updatePatchMd5;
        this.isForce = isForce;
        this.isSilent = isSilent;
        this.patchUrl = patchUrl;
        this.packageUrl = packageUrl;
        this.description = description;
        this.versionName = versionName;
        this.isFull = isFull;
    }

    public String getDescription() {
        return description;
    }

    public String getLatestPackageMd5() {
        return latestPackageMd5;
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


    public String getVersionName() {
        return versionName;
    }

    /**
     * Boolean getters reuse the field name directly, so isForce() reads the field isForce.
     */
    public boolean isForce() {
        return isForce;
    }

    public boolean isFull() {
        return isFull;
    }

    public boolean isGenerating() {
        return isGenerating;
    }

    public boolean isLatest() {
        return isLatest;
    }


    public boolean isSilent() {
        return isSilent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Setter names drop the field's is prefix, so setForce writes isForce; the other boolean
     * setters below follow the same pattern.
     */
    public void setForce(boolean force) {
        isForce = force;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public void setGenerating(boolean generating) {
        isGenerating = generating;
    }

    public void setLatest(boolean latest) {
        isLatest = latest;
    }

    public void setLatestPackageMd5(String latestPackageMd5) {
        this.latestPackageMd5 = latestPackageMd5;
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

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
