package com.obsavel.meetmenu;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obsavel.meetmenu";
  public static final String BUILD_TYPE = "release";
}
