/*
 * Gson-mapped envelope for a version query response, holding a success flag, an error text, an
 * error code and a nested VersionInfo carried under the JSON key result. The nested static class
 * describes one version: its code, display name, description, size, force, silent and public
 * flags, release date, download path and file checksum. Gson fills fields by their own names
 * except info, which the annotation binds to result; its getter and setter are also named after
 * result rather than info. Nothing here parses or compares versions, and versionCode and
 * releaseDate stay raw strings.
 */
package com.brivanex.update.bean;

import com.google.gson.annotations.SerializedName;

public class CurrentVersion {

    private boolean status;
    private String error;
    private String errorCode;
    /**
     * Without this annotation Gson would look for a key named info. The Java field can be renamed
     * freely while the annotation stays, but changing the annotation value stops existing
     * responses from filling it.
     */
    @SerializedName("result")
    private VersionInfo info;



    /**
     * The field is a String but is returned typed as Object, so callers must cast it or call
     * toString to treat it as text.
     */
    public Object getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns null when the parsed JSON had no result key or the key held null.
     */
    public VersionInfo getResult() {
        return info;
    }

    public boolean isStatus() {
        return status;
    }
    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setResult(VersionInfo info) {
        this.info = info;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CurrentVersion{" +
                "status=" + status +
                ", error=" + error +
                ", errorCode='" + errorCode + '\'' +
                ", info=" + info +
                '}';
    }


    /**
     * Declared static, so it can be created on its own without an enclosing CurrentVersion
     * instance.
     */
    public static class VersionInfo {

        private String sysId;
        private String platform;
        /**
         * Kept as a String, so comparing two codes with compareTo is textual: "9" compares greater
         * than "10" because '9' is greater than '1'.
         */
        private String versionCode;
        private String versionDisplayName;
        private String versionDesc;
        /**
         * An int, so a size above 2147483647 in the response cannot be held here, and Gson rejects
         * such a value instead of storing it.
         */
        private int packageSize;
        private boolean forceUpdate;
        private boolean silentUpdate;
        private boolean publicVersion;
        /**
         * Raw text from the response; no date parsing or time zone handling happens in this class.
         */
        private String releaseDate;
        private String downloadPath;
        private String fileMd5;

        public String getDownloadPath() {
            return downloadPath;
        }

        public String getFileMd5() {
            return fileMd5;
        }

        public int getPackageSize() {
            return packageSize;
        }

        public String getPlatform() {
            return platform;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public String getSysId() {
            return sysId;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionDesc() {
            return versionDesc;
        }

        public String getVersionDisplayName() {
            return versionDisplayName;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public boolean isPublicVersion() {
            return publicVersion;
        }

        public boolean isSilentUpdate() {
            return silentUpdate;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public void setFileMd5(String fileMd5) {
            this.fileMd5 = fileMd5;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public void setPackageSize(int packageSize) {
            this.packageSize = packageSize;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPublicVersion(boolean publicVersion) {
            this.publicVersion = publicVersion;
        }

        public void setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
        }

        public void setSilentUpdate(boolean silentUpdate) {
            this.silentUpdate = silentUpdate;
        }

        public void setSysId(String sysId) {
            this.sysId = sysId;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public void setVersionDesc(String versionDesc) {
            this.versionDesc = versionDesc;
        }

        public void setVersionDisplayName(String versionDisplayName) {
            this.versionDisplayName = versionDisplayName;
        }

        @Override
        public String toString() {
            return "VersionInfo{" +
                    "sysId='" + sysId + '\'' +
                    ", platform='" + platform + '\'' +
                    ", versionCode='" + versionCode + '\'' +
                    ", versionDisplayName='" + versionDisplayName + '\'' +
                    ", versionDesc='" + versionDesc + '\'' +
                    ", packageSize=" + packageSize +
                    ", forceUpdate=" + forceUpdate +
                    ", silentUpdate=" + silentUpdate +
                    ", publicVersion=" + publicVersion +
                    ", releaseDate='" + releaseDate + '\'' +
                    ", downloadPath='" + downloadPath + '\'' +
                    ", fileMd5='" + fileMd5 + '\'' +
                    '}';
        }
    }
}
