/*
 * Declares an empty class with no fields or methods.
 */
package com.ralsalio.filebroswer.params;

public class BaiduUploadParams {
}
