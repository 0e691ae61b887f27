package com.tordatix.clubapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sampleco.venueclient";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "venue";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "5.4.2";
}
