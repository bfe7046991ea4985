package com.drarerex.ralsalio.model;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarerex.ralsalio.model";
  public static final String BUILD_TYPE = "release";
}
