/*
 * Turns an app error into a Throwable that carries a parsed ErrorCode, an optional raw code string
 * and an optional server message, and builds localized text for it. The constructors that take a
 * code string mark the instance as an app error that points at itself. The constructor that takes
 * a Throwable either takes on the code of a wrapped VPanelThrowable or keeps only the cause.
 * getErrorMessage resolves a string resource from the code through getErrorMessageRes and appends
 * "(raw code)" when one was given. For ACCOUNT_LOCK it formats in a value cut out of the server
 * message, and for wrapped foreign errors it falls back to the cause's message.
 */
package com.drarerex.ralsalio.network.exception;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.obsavel.network.R;

public class VPanelThrowable extends Throwable {

    /**
     * Parsed by ErrorCode.parseErrorCode in the code-string constructors, or copied from a wrapped
     * VPanelThrowable; a null value makes getErrorMessageRes fall back to error_unknown.
     */
    private ErrorCode mErrorCode;

    /**
     * True for both code-string constructors and when wrapping a VPanelThrowable. It selects the
     * resource-based branch of getErrorMessage instead of the cause-message branch.
     */
    private final boolean mIsCustomerError;
    /**
     * Either this instance or the wrapped VPanelThrowable. getErrorMessage reads the code, server
     * message and resource from it, and only does so when mIsCustomerError is true, which is
     * exactly when it has been set.
     */
    private VPanelThrowable mVPanelThrowable;
    /**
     * Only set by the two-argument constructor. When non-empty it is appended to the message in
     * brackets, for example "-404" plus "500" gives "...(500)".
     */
    private String trueErrorCode;

    public VPanelThrowable(String code) {
        mErrorCode = ErrorCode.parseErrorCode(code);
        mVPanelThrowable = this;
        mIsCustomerError = true;
    }

    /**
     * Defaults to "" so that the split in getErrorMessage has a string to work on when
     * setWebErrorMsg was never called.
     */
    private String webErrorMsg = "";

    @StringRes
    private int getErrorMessageRes() {
        if (mErrorCode == null) {
            return R.string.error_unknown;
        }
        switch (mErrorCode) {
            case HTTP_OPERATING_FREQUENTLY:
                return R.string.error_operating_frequently;
            case NONE:
                return R.string.error_none;
            case UNKNOWN:
                return R.string.error_unknown;
            case ARGUMENT_INVALID:
                return R.string.error_argument_invalid;
            case OPERATION_INVALID:
                return R.string.error_operation_invalid;
            case INTERNET_ACCESS_DENIED:
                return R.string.error_internet_access_denied;
            case ACCESS_TOKEN_TIMEOUT:
                return R.string.error_access_token_timeout;
            case ACCESS_TOKEN_INVALID:
                return R.string.error_access_token_timeout;
            case METHOD_NOT_FOUND:
                return R.string.error_method_not_found;
            case SERVER_INTERNAL_ERROR:
                return R.string.error_server_internal_error;
            case MISSING_PARAMETERS:
                return R.string.error_missing_parameters;
            case UID_PWD_ERROR:
                return R.string.error_uid_pwd_error;
            case UNKNOWN_DEVICE:
                return R.string.error_unknown_device;
            case ACCOUNT_HAS_LOGGED_IN:
                return R.string.error_account_has_logged_in;
            case ACCOUNT_UNACTIVATED:
                return R.string.error_account_unactivated;
            case DEVICE_NOT_BIND:
                return R.string.error_device_not_bind;
            case MEETING_NOT_EXIST:
                return R.string.error_meeting_not_exist;
            case NOT_MEETING_MEMBER:
                return R.string.error_kick_out_meeting;
            case AlREADY_AT_MEETING:
                return R.string.error_already_at_meeting;
            case MEMBERS_NOT_EXIST:
                return R.string.error_members_not_exist;
            case ACCOUNT_EXPIRED:
                return R.string.error_account_expired;
            case ACCOUNT_EXISTS:
                return R.string.error_account_exists;
            case ACCOUNT_NOT_EXIST:
                return R.string.error_account_not_exist;
            case NO_PERMISSION_REMOVE:
                return R.string.error_no_permission_remove;
            case MEETING_LOCKED:
                return R.string.error_meeting_locked;
            case NAME_CANNOT_EMPTY:
                return R.string.error_name_cannot_empty;
            case NUMBER_OF_MEMBERS_HAS_REACH_UPPER_LIMIT:
                return R.string.error_number_of_members_has_reach_upper_limit;
            case CREATE_MEETING_DATA_ERROR:
                return R.string.error_create_meeting_data_error;
            case MEETING_ID_OR_MEETING_PASSWORD_ERROR:
                return R.string.error_meeting_id_or_meeting_password_error;
            case NOT_IN_MEETING:
                return R.string.error_not_in_meeting;
            case AUDIO_SERVER_NOT_FOUND:
                return R.string.error_audio_server_not_found;
            case AUDIO_SERVICE_NOT_START:
                return R.string.error_audio_service_not_start;
            case NO_FREE_SIP_ACCOUNT:
                return R.string.error_no_free_sip_account;
            case MEETING_SERVER_NOT_FOUND:
                return R.string.error_meeting_server_not_found;
            case ALREADY_IN_MEETING:
                return R.string.error_already_in_meeting;
            case NO_FREE_MEETING_ID:
                return R.string.error_no_free_meeting_id;
            case MEETING_SERVER_NOT_EXIST:
                return R.string.error_meeting_server_not_exist;
            case MEETING_MEMBER_NOT_EXIST:
                return R.string.error_meeting_member_not_exist;
            case CONVERT_FAILED:
                return R.string.error_convert_failed;
            case INVALID_CONTENT_TYPE:
                return R.string.error_invalid_content_type;
            case TOO_MANY_PAGES:
                return R.string.error_too_many_pages;
            case SERVICE_ERROR:
                return R.string.error_service_error;
            case CONVERT_UNKNOWN:
                return R.string.error_convert_unknown;
            case HTTP_EXCEPTION:
                return R.string.error_http_exception;
            case SOCKET_TIME_OUT:
                return R.string.error_socket_time;
            case PARSE_ERROR:
                return R.string.error_parse_exception;
            case CONNECT_EXCEPTION:
                return R.string.error_connect_exception;
            case ACCOUNT_STATE_DISABLE:
                return R.string.error_account_state_disable;
            case SMS_ERROR:
                return R.string.get_verify_code_out_of_limit;
            case VERIFICATION_CODE_ERROR:
                return R.string.error_verification_code_error;
            case ORIGINAL_PWD_ERROR:
                return R.string.original_pwd_error;
            case CHANGE_PWD_NEW_PWD_NOT_MATCH:
                return R.string.pwd_rule;
            case ACCOUNT_NOT_MATCH_RULE:
                return R.string.account_rule;
            case NAME_NOT_MATCH_RULE:
                return R.string.user_name_rule;
            case EMAIL_EXISTS:
                return R.string.email_exists;
            case EMAIL_SEND_FAILED:
                return R.string.email_send_failed;
            case EMAIL_ERROR_FORMAT:
                return R.string.email_input_error;
            case ACCOUNT_LOCK:
                return R.string.error_account_lock;
            case NO_ZEGO_ROOM_ID:
                return R.string.error_no_zego_room_id;
            case NO_FREE_MEETING:
                return R.string.error_no_free_meeting;
            case MEETING_ID_NO_EXITS:
                return R.string.error_code_meeting_id_no_exist;
            case PWD_MUST_BE_4_TO_8:
                return R.string.error_code_pwd_length_error;
            case VIP_MEETING_ID_MUST_BE6:
                return R.string.error_code_meeting_id_error;
            case MEETING_ID_FROZEN:
                return R.string.error_code_meeting_id_frone;
            case MEETING_ID_EXPIRED:
                return R.string.error_meeting_id_out_of_date;
            case VERSION_TOO_LOW:
                return R.string.error_version_out_of_date;
            case MEETING_ID_IS_VIP:
                return R.string.error_meeting_id_is_vip;
            case MEETING_PWD_ERROR:
                return R.string.error_meeting_pwd_error;
            case PHONE_UNREGISTER_ERROR:
                return R.string.string_phone_unregister;
            case EMAIL_UNREGISTER_ERROR:
                return R.string.string_emai_unregister;
        }
        return R.string.error_unknown;
    }

    /**
     * Wrapping a VPanelThrowable copies its code and keeps a reference to it, so later message
     * lookups and the server message come from the wrapped instance. Any other cause leaves the
     * code null, and its message is used as is.
     */
    public VPanelThrowable(Throwable cause) {
        super(cause);
        if (cause instanceof VPanelThrowable) {
            mVPanelThrowable = (VPanelThrowable) cause;
            mErrorCode = mVPanelThrowable.getErrorCode();
            mIsCustomerError = true;
        } else {
            mIsCustomerError = false;
        }
    }

    private boolean isCustomerError() {
        return mIsCustomerError;
    }

    /**
     * Returns the wrapped cause, or this instance when it was built from a code string and has no
     * cause.
     */
    public Throwable getCauseThrowable() {
        return getCause() == null ? this : getCause();
    }

    /**
     * App errors return their stored code. A wrapper around a foreign Throwable returns null, so
     * callers must handle a null code.
     */
    public ErrorCode getErrorCode() {
        if (isCustomerError()) {
            return mErrorCode;
        }
        if (getCause() instanceof VPanelThrowable) {
            return ((VPanelThrowable) getCause()).mErrorCode;
        }

        return null;
    }

    /**
     * Builds the text shown to the user. The bracketed raw code is prepared first so that every
     * app-error branch can append it.
     */
    public String getErrorMessage(Context context) {
        String errorMessage;

        String trueErrorCodeString ="";
        if (!TextUtils.isEmpty(trueErrorCode)){
            trueErrorCodeString= "(" + trueErrorCode + ")";
        }

        if (isCustomerError()) {
            ErrorCode errorCode = mVPanelThrowable.getErrorCode();
            String webErrorMsg = mVPanelThrowable.getWebErrorMsg();
            if (errorCode == ErrorCode.ACCOUNT_LOCK) {
                // The server message is split on every '[' and ']'. For example
                // "locked[x]for[30]min" gives "locked","x","for","30","min", so index 3 is "30". A
                // message with fewer than four parts leaves times empty.
                String[] str = webErrorMsg.split("\\[|\\]");
                String times = "";
                if (str.length > 3 && str[3] != null){
                    times = str[3];
                }
                if (!TextUtils.isEmpty(times)) {
                    String accountLock = context.getResources().getString(mVPanelThrowable.getErrorMessageRes());
                    // The lock resource is used as a format string with times as its single
                    // argument, and the raw code suffix goes after it.
                    errorMessage = String.format(accountLock, times)+trueErrorCodeString;

                } else {
                    errorMessage = context.getResources().getString(mVPanelThrowable.getErrorMessageRes())+trueErrorCodeString;
                }
            } else {
                errorMessage = context.getResources().getString(mVPanelThrowable.getErrorMessageRes())+trueErrorCodeString;
            }
        } else {
            // For a wrapped foreign error, the cause's message is returned and no raw code suffix
            // is added.
            errorMessage = getMessage();
        }
        return errorMessage;
    }

    @Override
    public String getMessage() {
        // Delegates to the cause and returns "" when there is none, so code-string instances never
        // expose a message of their own. A cause may still return null here.
        return getCause() != null ? getCause().getMessage() : "";
    }

    public String getWebErrorMsg() {
        return webErrorMsg;
    }

    public void setWebErrorMsg(String webErrorMsg) {
        this.webErrorMsg = webErrorMsg;
    }

    /**
     * Same as the single-argument constructor, but also keeps the raw code so that getErrorMessage
     * can show it in brackets.
     */
    public VPanelThrowable(String code,String trueErrorCode) {
        mErrorCode = ErrorCode.parseErrorCode(code);
        mVPanelThrowable = this;
        mIsCustomerError = true;
        this.trueErrorCode = trueErrorCode;
    }

}
