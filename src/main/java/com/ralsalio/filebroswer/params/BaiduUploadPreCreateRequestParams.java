/*
 * Groups precreate request values in private fields; no constructor or accessors are declared.
 */
package com.ralsalio.filebroswer.params;

public class BaiduUploadPreCreateRequestParams {

    private String accessToken;
    private String path;//上传后使用的文件绝对路径
    private String size;//所要创建的文件的大小，单位：B
    private String blockList;
    private String uploadId;
    private int autoInit;

}
