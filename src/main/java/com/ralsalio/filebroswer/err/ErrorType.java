/*
 * Runtime-retained annotation whose constants are the negative error codes, -1 through -9, that
 * FileBrowserErrorThrowable maps to message resources.
 */
package com.ralsalio.filebroswer.err;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ErrorType {
    int UNKNOWN = -1;
    int DLINK_NULL = -2;
    int UPLOAD = -3;
    int UPLOAD_RETRY = -4;
    int RESERVED_5 = -5;
    int YUN_PAN_FILE_LIST = -6;
    int OPEN_FILE = -7;
    int CANCEL_UPLOAD = -8;
    int KEY = -9;
}
