/*
 * Carries an ErrorType code and an optional second code, and turns them into a localized message.
 * getFileBrowserErrorMsgRes picks the string resource from errorType, and getFileBrowserErrorMsg
 * formats that resource with trueErrorType as its argument.
 */
package com.ralsalio.filebroswer.err;

import android.content.Context;

import com.vpanel.filebrowser.R;

public class FileBrowserErrorThrowable extends Throwable {
    @ErrorType
    private int errorType;
    /**
     * Stays 0 when the single-argument constructor is used, so 0 is then the format argument.
     */
    private int trueErrorType;

    public FileBrowserErrorThrowable(@ErrorType int type) {
        super();
        errorType = type;
    }

    public FileBrowserErrorThrowable(int trueErrorType, int errorType) {
        super();
        this.trueErrorType = trueErrorType;
        this.errorType = errorType;
    }

    @ErrorType
    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(@ErrorType int type) {
        this.errorType = type;
    }

    public String getFileBrowserErrorMsg(Context context) {
        // getString inserts trueErrorType into the format of the chosen resource.
        return String.format(context.getString(getFileBrowserErrorMsgRes(), trueErrorType));
    }

    public int getFileBrowserErrorMsgRes() {
        // Any code outside the cases, and RESERVED_5, keeps this default, while UPLOAD_RETRY
        // reuses the upload message. For example, errorType 3 matches no case and yields
        // error_un_known.
        int resId = R.string.error_un_known;
        switch (errorType) {
            case ErrorType.UNKNOWN:
                resId = R.string.error_un_known;
                break;
            case ErrorType.DLINK_NULL:
                resId = R.string.error_dlink_null;
                break;
            case ErrorType.UPLOAD:
                resId = R.string.error_upload;
                break;
            case ErrorType.UPLOAD_RETRY:
                resId = R.string.error_upload;
                break;
            case ErrorType.RESERVED_5:
                break;
            case ErrorType.YUN_PAN_FILE_LIST:
                resId = R.string.error_yun_pan_get_file_list;
                break;
            case ErrorType.OPEN_FILE:
                resId = R.string.error_open_file;
                break;
            case ErrorType.CANCEL_UPLOAD:
                resId = R.string.error_cancel_upload;
                break;
            case ErrorType.KEY:
                resId = R.string.error_key;
                break;
        }
        return resId;
    }
}
