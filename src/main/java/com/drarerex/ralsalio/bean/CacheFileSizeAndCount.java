package com.drarerex.ralsalio.bean;

/**
 * Number of files and their total size in bytes found by a cache scan.
 */
public class CacheFileSizeAndCount {
    private int count;
    private long size;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "CacheFileSizeAndCount{" +
                "count=" + count +
                ", size=" + size +
                '}';
    }
}
