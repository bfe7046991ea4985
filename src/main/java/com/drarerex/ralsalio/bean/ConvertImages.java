/*
 * Holds a file id, an image id, a completion flag and a last-modified time, all as private fields.
 */
package com.drarerex.ralsalio.bean;

public class ConvertImages {

    /**
     * 文件ID
     */
    private String fileId;

    /**
     * 图片ID
     */
    private String imageId;

    private boolean isCompleted;

    /**
     * 最后修改时间
     */
    private long lastModifiedData;
}
