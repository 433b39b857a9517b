package com.xiaomi.ad.mediation.mediation_sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  // Fields from the variant
  @Deprecated
  public static final String APPLICATION_ID = "com.xiaomi.ad.mediation.mediation_sdk";
  public static final String BUILD_TYPE = "debug";
  public static final String LIBRARY_PACKAGE_NAME = "com.xiaomi.ad.mediation.mediation_sdk";
  public static final String VERSION_NAME = "1.4";
  public static final int VERSION_CODE = 3;
  public static final String FLAVOR = "";
}
