package com.drarerex.ralsalio.vborad_phone.wxapi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarerex.ralsalio.vborad_phone.wxapi";
  public static final String BUILD_TYPE = "release";
}
