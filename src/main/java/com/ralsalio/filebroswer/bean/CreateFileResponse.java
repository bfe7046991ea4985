/*
 * Holds the fields of a created file as plain mutable data: an fsId long; md5, server file name,
 * path and name strings; and category, size, ctime, mtime, isdir and errno ints. Setters assign
 * and getters return without checks. toString prints all eleven fields in declaration order, with
 * underscore labels such as fs_id and server_filename.
 */
package com.ralsalio.filebroswer.bean;

public class CreateFileResponse {

    private long fsId;
    private String md5;
    private String serverFilename;
    private int category;
    private String path;
    /**
     * An int, unlike the long sizes in the listing, detail and search entries, so only values up
     * to Integer.MAX_VALUE (2,147,483,647) fit.
     */
    private int size;
    private int ctime;
    private int mtime;
    private int isdir;
    private int errno;
    /**
     * Separate from serverFilename; the two are set and read independently, and either may be
     * null.
     */
    private String name;

    public int getCategory() {
        return category;
    }

    public int getCtime() {
        return ctime;
    }

    public int getErrno() {
        return errno;
    }

    public long getFsId() {
        return fsId;
    }

    public int getIsdir() {
        return isdir;
    }

    public String getMd5() {
        return md5;
    }

    public int getMtime() {
        return mtime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getServerFilename() {
        return serverFilename;
    }

    public int getSize() {
        return size;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setFsId(long fsId) {
        this.fsId = fsId;
    }

    public void setIsdir(int isdir) {
        this.isdir = isdir;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setMtime(int mtime) {
        this.mtime = mtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "CreateFileResponse{" +
                "fs_id=" + fsId +
                ", md5='" + md5 + '\'' +
                ", server_filename='" + serverFilename + '\'' +
                ", category=" + category +
                ", path='" + path + '\'' +
                ", size=" + size +
                ", ctime=" + ctime +
                ", mtime=" + mtime +
                ", isdir=" + isdir +
                ", errno=" + errno +
                ", name='" + name + '\'' +
                '}';
    }

    public void setServerFilename(String serverFilename) {
        this.serverFilename = serverFilename;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
