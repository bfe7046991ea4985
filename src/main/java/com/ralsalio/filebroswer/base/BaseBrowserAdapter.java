/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.ralsalio.filebroswer.base;

public abstract class BaseBrowserAdapter {
}
