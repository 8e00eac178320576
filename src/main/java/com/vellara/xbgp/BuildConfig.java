package com.vellara.xbgp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.vellara.xbgp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 451;
  public static final String VERSION_NAME = "4.5.1";
}
