/*
 * Holds a search result as plain mutable data: an error number, a long request id, a hasMore int
 * and a list of ListBean entries, each with file fields and an optional ThumbsBean. The classes
 * only store and return values and never parse, validate or copy them, so list and thumbs
 * references stay shared with the code that set them. toString on the outer object prints every
 * entry and, inside each entry, its thumbs.
 */
package com.ralsalio.filebroswer.bean;

import java.util.List;

public class BaiduSearchResult {

    private int errno;
    private long requestId;
    /**
     * An int rather than a boolean; nothing here maps it to true or false, so callers compare it
     * themselves.
     */
    private int hasMore;
    /**
     * Null until setList is called; an empty list prints as list=[], and a null one as list=null.
     */
    private List<ListBean> list;

    public int getErrno() {
        return errno;
    }

    public int getHasMore() {
        return hasMore;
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

    public void setHasMore(int hasMore) {
        this.hasMore = hasMore;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        // Labels are request_id and has_more, not the Java field names, so log searches must use
        // the underscore forms.
        return "BaiduSearchResult{" +
                "errno=" + errno +
                ", request_id=" + requestId +
                ", has_more=" + hasMore +
                ", list=" + list +
                '}';
    }

    /**
     * Search entry. Unlike the listing entry, all four time fields here are ints in field, setter
     * and getter, while size, fsId and operId are longs. There is no unlist, dirEmpty or empty
     * field, and extentTinyint1 appears only here.
     */
    public static class ListBean {

        private long fsId;
        private String path;
        private String serverFilename;
        private long size;
        private int serverMtime;
        private int serverCtime;
        private int localMtime;
        private int localCtime;
        private int isdir;
        private int category;
        private int share;
        private long operId;
        /**
         * Stored and printed as extent_tinyint1; no code here reads any meaning into it.
         */
        private int extentTinyint1;
        private String md5;
        /**
         * Null unless setThumbs is called; getThumbs then returns null and toString prints
         * thumbs=null.
         */
        private ThumbsBean thumbs;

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

        public int getCategory() {
            return category;
        }

        public int getExtentTinyint1() {
            return extentTinyint1;
        }

        public long getFsId() {
            return fsId;
        }

        public int getIsdir() {
            return isdir;
        }

        public int getLocalCtime() {
            return localCtime;
        }

        public int getLocalMtime() {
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

        public int getServerCtime() {
            return serverCtime;
        }

        public String getServerFilename() {
            return serverFilename;
        }

        public int getServerMtime() {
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

        public void setCategory(int category) {
            this.category = category;
        }

        public void setExtentTinyint1(int extentTinyint1) {
            this.extentTinyint1 = extentTinyint1;
        }

        public void setFsId(long fsId) {
            this.fsId = fsId;
        }

        public void setIsdir(int isdir) {
            this.isdir = isdir;
        }

        public void setLocalCtime(int localCtime) {
            this.localCtime = localCtime;
        }

        @Override
        public String toString() {
            // Fields print in declaration order, fs_id first and thumbs last, with path,
            // server_filename and md5 quoted.
            return "ListBean{" +
                    "fs_id=" + fsId +
                    ", path='" + path + '\'' +
                    ", server_filename='" + serverFilename + '\'' +
                    ", size=" + size +
                    ", server_mtime=" + serverMtime +
                    ", server_ctime=" + serverCtime +
                    ", local_mtime=" + localMtime +
                    ", local_ctime=" + localCtime +
                    ", isdir=" + isdir +
                    ", category=" + category +
                    ", share=" + share +
                    ", oper_id=" + operId +
                    ", extent_tinyint1=" + extentTinyint1 +
                    ", md5='" + md5 + '\'' +
                    ", thumbs=" + thumbs +
                    '}';
        }

        public void setLocalMtime(int localMtime) {
            this.localMtime = localMtime;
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

        public void setServerCtime(int serverCtime) {
            this.serverCtime = serverCtime;
        }

        public void setServerFilename(String serverFilename) {
            this.serverFilename = serverFilename;
        }

        /**
         * Has the same four string fields as the listing's ThumbsBean but is a separate class, so
         * an instance of one cannot be assigned to a variable of the other.
         */
        public static class ThumbsBean {

            private String url1;
            private String url2;
            private String url3;
            private String icon;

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
                // Prints url1, url2, url3 and then icon, the opposite order to the listing's
                // ThumbsBean, so log lines from the two differ in layout.
                return "ThumbsBean{" +
                        "url1='" + url1 + '\'' +
                        ", url2='" + url2 + '\'' +
                        ", url3='" + url3 + '\'' +
                        ", icon='" + icon + '\'' +
                        '}';
            }
        }
    }
}
