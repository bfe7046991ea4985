/*
 * Declares a concrete class with no fields, constructors or methods.
 */
package com.ralsalio.filebroswer.base;

public class BaseCloudAdapter {
}
