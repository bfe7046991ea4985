/*
 * Interface fields, so both values are implicitly public, static and final.
 */
package com.drarerex.ralsalio.network;

public interface NetworkConstants {
	String BASE_URL             = "https://www.portal.example/";
	int    BUFFER_SIZE          = 1024;

}
