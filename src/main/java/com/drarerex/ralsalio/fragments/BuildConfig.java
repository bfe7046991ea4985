package com.drarerex.ralsalio.fragments;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drarerex.ralsalio.fragments";
  public static final String BUILD_TYPE = "release";
}
