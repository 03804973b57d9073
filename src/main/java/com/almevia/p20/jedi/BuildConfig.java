package com.almevia.p20.jedi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.almevia.p20.jedi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "a20";
  public static final int VERSION_CODE = 1557483819;
  public static final String VERSION_NAME = "2.13.40";
  public static final String sdkplatform = "jedi|hykb";
}
