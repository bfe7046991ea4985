/*
 * Throwable that carries a numeric file-conversion status code. It turns that code into a Chinese
 * message and can rewrap it as a VPanelThrowable built from the code in decimal. The negative
 * constants and UNKNOWN have the same values as ErrorCode's conversion entries, so once the code
 * is written as text it maps back to the matching ErrorCode constant.
 */
package com.drarerex.ralsalio.network.exception;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 文件转档错误类
 */
public class ConvertFileThrowable extends Throwable {

    public static final int CONVERT_FAILED = -1; // 转档失败
    public static final int TOO_MANY_PAGES = -3; // 最大页数超限
    public static final int INVALID_CONTENT_TYPE = -2; // 文件格式非法
    public static final int SERVICE_ERROR = -4; // 服务器错误
    public static final int CONVERTING = 1; // 转档中
    public static final int CONVERT_SUCCEED = 4; // 转档成功
    public static final int UNKNOWN = Integer.MIN_VALUE; // 未知错误

    /**
     * Source retention keeps this annotation out of compiled classes, and it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConvertErrorType {}

    private int mErrorType;

    public ConvertFileThrowable(int errorType) {
        mErrorType = errorType;
    }

    /**
     * 获取错误描述
     */
    public String getErrorMessage(Context context) {
        // SERVICE_ERROR and UNKNOWN return the download-failure and upload-failure texts.
        // CONVERTING, CONVERT_SUCCEED and any other value with no case fall to default and return
        // the timeout text.
        switch (mErrorType) {
            case CONVERT_FAILED: // 转档失败
                return "转档失败";
            case INVALID_CONTENT_TYPE: // 文件格式非法
                return "文件格式非法";
            case TOO_MANY_PAGES: // 最大页数超限
                return "最大页数超限";
            case SERVICE_ERROR: // 服务器内部错误
                return "下载失败";
            case UNKNOWN:
                return "上传失败";
            default:
                return "操作超时";
        }
    }

    /**
     * 将转档异常转为通用设备异常
     */
    public VPanelThrowable convert2VPanelThrowable() {
        // For example, TOO_MANY_PAGES passes "-3", which ErrorCode.parseErrorCode maps back to
        // TOO_MANY_PAGES. CONVERTING passes "1", which has no ErrorCode constant, so
        // parseErrorCode maps it to UNKNOWN.
        return new VPanelThrowable(Integer.toString(mErrorType));
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int errorType) {
        mErrorType = errorType;
    }
}
