package com.cyrono.gommix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean saveLastCommand = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cyrono.gommix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 110005;
  public static final String VERSION_NAME = "1.1.6.5";
}
