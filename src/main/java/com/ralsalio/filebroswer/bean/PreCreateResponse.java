/*
 * Holds a pre-create result as plain data: a path, an uploadid string, int returnType and errno, a
 * long requestId and a list of Integers. Setters assign and getters return the stored list itself,
 * so a change made through one holder is seen by all. toString prints the list through
 * List.toString, e.g. block_list=[0, 1, 2].
 */
package com.ralsalio.filebroswer.bean;

import java.util.List;

public class PreCreateResponse {

    private String path;
    private String uploadid;
    private int returnType;
    private int errno;
    private long requestId;
    /**
     * Null until setBlockList is called. It holds boxed Integers, so an element may be null, and
     * unboxing such an element into an int throws NullPointerException.
     */
    private List<Integer> blockList;

    public List<Integer> getBlockList() {
        return blockList;
    }

    public int getErrno() {
        return errno;
    }

    public String getPath() {
        return path;
    }

    public long getRequestId() {
        return requestId;
    }

    public int getReturnType() {
        return returnType;
    }

    public String getUploadid() {
        return uploadid;
    }

    public void setBlockList(List<Integer> blockList) {
        this.blockList = blockList;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public void setUploadid(String uploadid) {
        this.uploadid = uploadid;
    }

    @Override
    public String toString() {
        return "PreCreateResponse{" +
                "path='" + path + '\'' +
                ", uploadid='" + uploadid + '\'' +
                ", return_type=" + returnType +
                ", errno=" + errno +
                ", request_id=" + requestId +
                ", block_list=" + blockList +
                '}';
    }
}
