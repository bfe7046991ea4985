/*
 * Mutable bean holding Baidu request values, read and written through plain getters and setters.
 */
package com.ralsalio.filebroswer.params;

public class BaiduYunPanRequestParams {

    private String token;
    private String dir;
    /**
     * Defaults to 1 rather than the int default of 0, so it stays 1 until setDlink changes it.
     */
    private int dlink =1;
    private int extra;
    private long fsid;
    private String fileName;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public int getDlink() {
        return dlink;
    }

    public void setDlink(int dlink) {
        this.dlink = dlink;
    }

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFsid() {
        return fsid;
    }

    public void setFsid(long fsid) {
        this.fsid = fsid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // dlink and extra are quoted although they are ints, while fsid is not. With only dir set
        // to /, this yields BaiduYunPanRequestParams{token='null', dir='/', dlink='1', extra='0',
        // fsid=0, fileName='null'}.
        return "BaiduYunPanRequestParams{" +
                "token='" + token + '\'' +
                ", dir='" + dir + '\'' +
                ", dlink='" + dlink + '\'' +
                ", extra='" + extra + '\'' +
                ", fsid=" + fsid +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
