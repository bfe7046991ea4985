/*
 * Holds a file-detail result as plain mutable data: an error message and number, a request id kept
 * as a String, an empty NamesBean and a list of ListBean entries. Each entry adds a dlink string
 * and a filename to the path, size, md5 and id fields. Nothing is computed or checked: setters
 * assign and getters return what was stored, so the list is shared with its caller. toString nests
 * each entry's string inside the outer one.
 */
package com.ralsalio.filebroswer.bean;

import java.util.List;

public class BaiduFileDetail {

    private String errmsg;
    private int errno;
    private NamesBean names;
    /**
     * Unlike the long request ids in the listing and search results, this one is a String, so
     * toString prints it in quotes.
     */
    private String requestId;
    private List<ListBean> list;

    public String getErrmsg() {
        return errmsg;
    }

    public int getErrno() {
        return errno;
    }

    public List<ListBean> getList() {
        return list;
    }

    public NamesBean getNames() {
        return names;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setNames(NamesBean names) {
        this.names = names;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        return "BaiduFileDetail{" +
                "errmsg='" + errmsg + '\'' +
                ", errno=" + errno +
                ", names=" + names +
                ", request_id='" + requestId + '\'' +
                ", list=" + list +
                '}';
    }

    /**
     * Declares no fields, so an instance carries no data. Its toString falls back to
     * Object.toString, which gives the class name and a hash code; a null names prints as
     * names=null.
     */
    public static class NamesBean {
    }

    /**
     * Per-file detail entry. size is a long, as in the list and search entries. The server times
     * are ints.
     */
    public static class ListBean {

        private int category;
        private String dlink;
        private String filename;
        private long fsId;
        private int isdir;
        private String md5;
        private long operId;
        private String path;
        private int serverCtime;
        private int serverMtime;
        private long size;

        public int getCategory() {
            return category;
        }

        public String getDlink() {
            return dlink;
        }

        public String getFilename() {
            return filename;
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

        public long getOperId() {
            return operId;
        }

        public String getPath() {
            return path;
        }

        /**
         * Returns an int as stored; there is no long variant, so callers needing a long must widen
         * it themselves.
         */
        public int getServerCtime() {
            return serverCtime;
        }

        public int getServerMtime() {
            return serverMtime;
        }

        public long getSize() {
            return size;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setDlink(String dlink) {
            this.dlink = dlink;
        }

        public void setFilename(String filename) {
            this.filename = filename;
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

        public void setOperId(long operId) {
            this.operId = operId;
        }

        public void setPath(String path) {
            this.path = path;
        }


        /**
         * Like setServerMtime, this stores an int unchanged, with no range or sign check.
         */
        public void setServerCtime(int serverCtime) {
            this.serverCtime = serverCtime;
        }

        @Override
        public String toString() {
            // Underscore labels again. dlink, filename, md5 and path are quoted, so a null value
            // prints as 'null' inside quotes rather than bare.
            return "ListBean{" +
                    "category=" + category +
                    ", dlink='" + dlink + '\'' +
                    ", filename='" + filename + '\'' +
                    ", fs_id=" + fsId +
                    ", isdir=" + isdir +
                    ", md5='" + md5 + '\'' +
                    ", oper_id=" + operId +
                    ", path='" + path + '\'' +
                    ", server_ctime=" + serverCtime +
                    ", server_mtime=" + serverMtime +
                    ", size=" + size +
                    '}';
        }

        public void setServerMtime(int serverMtime) {
            this.serverMtime = serverMtime;
        }

        /**
         * Takes a long, matching the field, so sizes above the int range are kept whole, unlike
         * CreateFileResponse, whose size is an int.
         */
        public void setSize(long size) {
            this.size = size;
        }
    }
}
