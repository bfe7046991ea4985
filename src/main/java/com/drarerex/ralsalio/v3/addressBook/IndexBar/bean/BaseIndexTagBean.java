/*
 * Holds an index tag string and an extra tag string for an indexed item. Both are plain fields
 * with no checks, and both stay null until set.
 */
package com.drarerex.ralsalio.v3.addressBook.IndexBar.bean;

/**
 * 该类主要是存储indextTag以及获取和设置IndexTag
 */

 public class BaseIndexTagBean {

    /**存放indextTag*/
    private String indexTag;

    private String indexTagExtra;

    public String getIndexTag() {
        return indexTag;
    }

    public String getIndexTagExtra() {
        return indexTagExtra;
    }

    public void setIndexTag(String indexTag) {
        this.indexTag = indexTag;
    }

    public void setIndexTagExtra(String indexTagExtra) {
        this.indexTagExtra = indexTagExtra;
    }
}
