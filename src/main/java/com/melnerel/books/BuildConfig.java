package com.melnerel.books;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.melnerel.books";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zedbooks";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.28";
  // Fields from build type: release
  public static final Boolean isInDebugMode = false;
}
