/*
 * Declares an empty class with no fields or methods, so its instances hold no state.
 */
package com.ralsalio.filebroswer.bean;

public class WPSFileData {
}
