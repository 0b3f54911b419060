package com.sec.android.japan.manual.sc55b;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.sec.android.japan.manual.sc55b";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 200;

  public static final String VERSION_NAME = "2.0.0";
}
