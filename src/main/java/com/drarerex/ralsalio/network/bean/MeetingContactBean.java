/*
 * Holds one page of contacts: the total count, the page count, the current page index and the
 * ObjListBean entries on that page. No method derives one number from another, so pages is not
 * computed from total and pageIndex is not checked against pages. objList is kept by reference and
 * may be null or empty.
 */
package com.drarerex.ralsalio.network.bean;

import java.util.List;

public class MeetingContactBean {

    /**
     * All three counts are primitives, so an unset value reads 0 and cannot be told apart from a
     * real zero.
     */
    private int total;
    private int pages;
    private int pageIndex;
    private List<ObjListBean> objList;

    public List<ObjListBean> getObjList() {
        return objList;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

    public void setObjList(List<ObjListBean> objList) {
        this.objList = objList;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public String toString() {
        return "MeetingContactBean{" +
                "total=" + total +
                ", pages=" + pages +
                ", pageIndex=" + pageIndex +
                ", objList=" + objList +
                '}';
    }

    /**
     * One contact; it has the same name, phone and email fields as AttendInfoResult's participant
     * but no sysId or attendId.
     */
    public static class ObjListBean {

        private String userName;
        /**
         * A long, so leading zeros or a plus sign are lost and an unset number reads 0.
         */
        private long phoneNumber;
        private String email;
        private String displayName;
        private String memoName;

        public String getDisplayName() {
            return displayName;
        }

        public String getEmail() {
            return email;
        }

        public String getMemoName() {
            return memoName;
        }

        public long getPhoneNumber() {
            return phoneNumber;
        }

        public String getUserName() {
            return userName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setMemoName(String memoName) {
            this.memoName = memoName;
        }

        public void setPhoneNumber(long phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public String toString() {
            return "ObjListBean{" +
                    "userName='" + userName + '\'' +
                    ", phoneNumber=" + phoneNumber +
                    ", email='" + email + '\'' +
                    ", displayName='" + displayName + '\'' +
                    ", memoName='" + memoName + '\'' +
                    '}';
        }
    }
}
