/*
 * Holds a listing of file entries as plain mutable data: a top-level object with an error number,
 * guid and request fields and a list of ListBean entries, each of which may own one ThumbsBean. No
 * method validates or converts anything. Every setter stores its argument and every getter returns
 * the stored value or reference, so the list and thumbs objects are shared with whoever passed
 * them in. The three toString methods nest, so printing the outer object prints every entry and
 * its thumbs in one string.
 */
package com.ralsalio.filebroswer.bean;

import java.util.List;

public class BaiduFileData {

    /**
     * Stored as given and never interpreted here, so callers decide which values count as success.
     */
    private int errno;
    private String guidInfo;
    private long requestId;
    private int guid;
    /**
     * Null until setList is called; getList then returns null and toString prints list=null, while
     * an empty list prints list=[].
     */
    private List<ListBean> list;

    public int getErrno() {
        return errno;
    }

    public int getGuid() {
        return guid;
    }

    public String getGuidInfo() {
        return guidInfo;
    }

    public List<ListBean> getList() {
        return list;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setGuid(int guid) {
        this.guid = guid;
    }

    public void setGuidInfo(String guidInfo) {
        this.guidInfo = guidInfo;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        // Labels use underscore names such as guid_info and request_id rather than the field
        // names. The list is printed through List.toString, which calls ListBean.toString for each
        // entry. String fields are wrapped in single quotes, so a null guidInfo prints as 'null'
        // in quotes, not bare.
        return "BaiduFileData{" +
                "errno=" + errno +
                ", guid_info='" + guidInfo + '\'' +
                ", request_id=" + requestId +
                ", guid=" + guid +
                ", list=" + list +
                '}';
    }

    /**
     * One entry of the list. Sizes, ids and the times are longs, while unlist, dirEmpty, share,
     * isdir, empty and category are ints. thumbs may stay null, in which case toString prints
     * thumbs=null.
     */
    public static class ListBean {

        private int category;
        private int unlist;
        private long fsId;
        private int dirEmpty;
        private long operId;
        private long serverCtime;
        private long localMtime;
        private long size;
        private int share;
        private int isdir;
        private String path;
        private long localCtime;
        private String serverFilename;
        private int empty;
        private long serverMtime;
        private ThumbsBean thumbs;
        private String md5;

        public void setPath(String path) {
            this.path = path;
        }

        public void setServerCtime(long serverCtime) {
            this.serverCtime = serverCtime;
        }

        public void setServerFilename(String serverFilename) {
            this.serverFilename = serverFilename;
        }

        /**
         * Takes an int although serverMtime is a long. The argument is widened, so only values in
         * the int range can be set through this method, while getServerMtime returns a long.
         */
        public void setServerMtime(int serverMtime) {
            this.serverMtime = serverMtime;
        }

        public void setShare(int share) {
            this.share = share;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public void setThumbs(ThumbsBean thumbs) {
            this.thumbs = thumbs;
        }

        public void setUnlist(int unlist) {
            this.unlist = unlist;
        }

        public int getCategory() {
            return category;
        }

        public int getDirEmpty() {
            return dirEmpty;
        }

        public int getEmpty() {
            return empty;
        }

        public long getFsId() {
            return fsId;
        }

        public int getIsdir() {
            return isdir;
        }

        public long getLocalCtime() {
            return localCtime;
        }

        public long getLocalMtime() {
            return localMtime;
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

        public long getServerCtime() {
            return serverCtime;
        }

        public String getServerFilename() {
            return serverFilename;
        }

        public long getServerMtime() {
            return serverMtime;
        }

        public int getShare() {
            return share;
        }

        public long getSize() {
            return size;
        }

        public ThumbsBean getThumbs() {
            return thumbs;
        }

        public int getUnlist() {
            return unlist;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setDirEmpty(int dirEmpty) {
            this.dirEmpty = dirEmpty;
        }

        public void setEmpty(int empty) {
            this.empty = empty;
        }

        public void setFsId(long fsId) {
            this.fsId = fsId;
        }

        public void setIsdir(int isdir) {
            this.isdir = isdir;
        }

        /**
         * Same int-to-long widening as setServerMtime; setLocalMtime and setServerCtime, by
         * contrast, accept the full long range.
         */
        public void setLocalCtime(int localCtime) {
            this.localCtime = localCtime;
        }

        public void setLocalMtime(long localMtime) {
            this.localMtime = localMtime;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setOperId(long operId) {
            this.operId = operId;
        }

        @Override
        public String toString() {
            // Fields print in declaration order, not in the order of the getters and setters, with
            // underscore labels such as fs_id and server_ctime; path, server_filename and md5 are
            // quoted.
            return "ListBean{" +
                    "category=" + category +
                    ", unlist=" + unlist +
                    ", fs_id=" + fsId +
                    ", dir_empty=" + dirEmpty +
                    ", oper_id=" + operId +
                    ", server_ctime=" + serverCtime +
                    ", local_mtime=" + localMtime +
                    ", size=" + size +
                    ", share=" + share +
                    ", isdir=" + isdir +
                    ", path='" + path + '\'' +
                    ", local_ctime=" + localCtime +
                    ", server_filename='" + serverFilename + '\'' +
                    ", empty=" + empty +
                    ", server_mtime=" + serverMtime +
                    ", thumbs=" + thumbs +
                    ", md5='" + md5 + '\'' +
                    '}';
        }

        /**
         * Four strings set independently; none is required, and any left unset stays null.
         */
        public static class ThumbsBean {

            private String icon;
            private String url3;
            private String url2;
            private String url1;

            public String getIcon() {
                return icon;
            }

            public String getUrl1() {
                return url1;
            }

            public String getUrl2() {
                return url2;
            }

            public String getUrl3() {
                return url3;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setUrl1(String url1) {
                this.url1 = url1;
            }

            public void setUrl2(String url2) {
                this.url2 = url2;
            }

            public void setUrl3(String url3) {
                this.url3 = url3;
            }

            @Override
            public String toString() {
                // Prints icon first, then url3, url2, url1, which is the field declaration order
                // and the reverse of the numeric order.
                return "ThumbsBean{" +
                        "icon='" + icon + '\'' +
                        ", url3='" + url3 + '\'' +
                        ", url2='" + url2 + '\'' +
                        ", url1='" + url1 + '\'' +
                        '}';
            }
        }
    }
}
