/*
 * Shared integer result codes: 0 means success and -4000 through -4004 are error codes.
 */
package com.brivanex.ralsalio_phone;

public interface CommonStateCode {

    int CODE_SUCCESS = 0;
    int CODE_ERROR_4000 = -4000;
    int CODE_ERROR_4001 = -4001;
    int CODE_ERROR_4002 = -4002;
    int CODE_ERROR_4003 = -4003;
    int CODE_ERROR_4004 = -4004;

}
