/*
 * Source-retained int state constants. The values are hexadecimal, so EMPTY, ERROR and NO_LOGIN
 * are 17, 18 and 19.
 */
package com.ralsalio.filebroswer.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BrowserStateType {
    int STATE_NORMAL = 0X00000001;
    int STATE_LOADING = 0X00000002;
    int STATE_EMPTY = 0X00000011;
    int STATE_ERROR = 0X00000012;
    int STATE_NO_LOGIN = 0X00000013;

}
